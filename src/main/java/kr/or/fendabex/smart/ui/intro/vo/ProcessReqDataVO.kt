/*
 * Holds the trId and expireTime strings and the allow-list entries nested in a ProcessReqVO
 * response.
 */
package kr.or.fendabex.smart.ui.intro.vo

import com.google.gson.annotations.SerializedName

class ProcessReqDataVO {

    @SerializedName("trId")
    val trId: String? = null

    @SerializedName("expireTime")
    val expireTime: String? = null

    @SerializedName("aaidAllowList")
    val aaidAllowList: List<AllowListVO> = ArrayList()

}
