/*
 * Wraps a result code, a message and an optional ProcessReqDataVO parsed by Gson, and printLog
 * dumps them to the debug log.
 */
package kr.or.fendabex.smart.ui.intro.vo

import com.google.gson.annotations.SerializedName
import app.util.TraceLogger

class ProcessReqVO {

    @SerializedName("resultCode")
    val resultCode: String? = null

    @SerializedName("resultMsg")
    val resultMsg: String? = null

    @SerializedName("resultData")
    val resultData: ProcessReqDataVO? = null

    fun printLog() {
        TraceLogger.debug("ProcessReqVO: resultCode: $resultCode")
        TraceLogger.debug("ProcessReqVO: resultMsg: $resultMsg")

        // Because resultData is a val, the null check smart-casts it. When data is present but the
        // allow list is empty, only the code and message are logged.
        if (resultData != null) {
            // Each entry logs five lines, one per field, and a null field is printed as "null".
            for (vo in resultData.aaidAllowList) {
                TraceLogger.debug("AllowListVO: aaid: " + vo.aaid)
                TraceLogger.debug("AllowListVO: verificationType: " + vo.verificationType)
                TraceLogger.debug("AllowListVO: verificationNm: " + vo.verificationNm)
                TraceLogger.debug("AllowListVO: vendorNm: " + vo.vendorNm)
                TraceLogger.debug("AllowListVO: vendorId: " + vo.vendorId)
            }
        } else {
            TraceLogger.debug("ProcessReqVO: resultData is NULL")
        }


    }
}
