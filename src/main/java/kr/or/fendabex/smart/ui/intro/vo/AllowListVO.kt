/*
 * Holds one allow-list entry that Gson parses from JSON, with every field a nullable string that
 * stays null when its key is absent.
 */
package kr.or.fendabex.smart.ui.intro.vo

import com.google.gson.annotations.SerializedName

class AllowListVO {

    @SerializedName("aaid")
    val aaid: String? = null

    @SerializedName("verificationType")
    val verificationType: String? = null

    @SerializedName("verificationNm")
    val verificationNm: String? = null

    @SerializedName("vendorNm")
    val vendorNm: String? = null

    @SerializedName("vendorId")
    val vendorId: String? = null
}
