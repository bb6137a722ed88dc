/*
 * Carries the intro response that Gson maps from upper-case JSON keys, including a list of theme
 * entries, and printLog writes each field and then each theme's fields to the debug log.
 */
package kr.or.fendabex.smart.ui.intro.vo

import android.net.Uri
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import app.util.TraceLogger

class IntroResultVO {

    /**
     * Gson fills the backing field directly, so decoding happens on every read: null or "" reads
     * as "", and "a%20b" reads as "a b".
     */
    @SerializedName("STRT_URL")
    var startUrl: String? = null
        get() = if (TextUtils.isEmpty(field)) "" else Uri.decode(field)

    @SerializedName("PKI_ADDR")
    var pkiAddr: String? = null

    @SerializedName("PKI_PORT")
    var pkiPort: Int = 0

    @SerializedName("THME_GRP")
    val THME_GRP: List<ThemeInfoVO> = ArrayList()

    @SerializedName("ERR_MSG")
    var errMsg: String? = null

    @SerializedName("APP_VER")
    var appVer: Int = 0

    @SerializedName("UPDATE_YN")
    var updateYn: String? = null

    /**
     * The start URL is read through its getter, so the logged value is already decoded.
     */
    fun printLog() {
        TraceLogger.debug("++ printLog() IntroResultVO: errMsg: $errMsg")
        TraceLogger.debug("++ printLog() IntroResultVO: appVer: $appVer")
        TraceLogger.debug("++ printLog() IntroResultVO: updateYn: $updateYn")
        TraceLogger.debug("++ printLog() IntroResultVO: pkiAddr: $pkiAddr")
        TraceLogger.debug("++ printLog() IntroResultVO: pkiPort: $pkiPort")
        TraceLogger.debug("++ printLog() IntroResultVO: startUrl: $startUrl")

        // The nullable cast lets orEmpty turn a null list into zero iterations instead of failing
        // on iteration.
        for (vo in (THME_GRP as List<ThemeInfoVO>?).orEmpty()) {
            TraceLogger.debug("++ printLog() IntroResultVO: backgroundColor: " + vo.backgroundColor)
            TraceLogger.debug("++ printLog() IntroResultVO: logoImageUrl: " + vo.logoImageUrl)
            TraceLogger.debug("++ printLog() IntroResultVO: logoImageSize: " + vo.logoImageSize)
            TraceLogger.debug("++ printLog() IntroResultVO: splashImageUrl: " + vo.splashImageUrl)
            TraceLogger.debug("++ printLog() IntroResultVO: splashImageSize: " + vo.splashImageSize)
            TraceLogger.debug("++ printLog() IntroResultVO: userMonth: " + vo.userMonth)
        }

    }

}
