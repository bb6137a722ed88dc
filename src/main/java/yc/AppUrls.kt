package yc

import android.net.Uri

/**
 * The addresses the app talks to. All come from one setting, the app server's address (system
 * property "app.server.url", or set by a test or the start), except the home page, which the intro
 * server names (STRT_URL), and the certificate relay (PKI_ADDR/PKI_PORT from the intro).
 */
object AppUrls {
    @JvmStatic
    var serverUrl: String = System.getProperty("app.server.url") ?: "http://127.0.0.1:8080"

    @JvmStatic
    fun getIntroUrl(): String = "$serverUrl/intro"

    /** The start URL from the intro, or the server's home page when the intro sent none. */
    @JvmStatic
    fun getHomePageStartUrl(): String {
        val startUrl = AppConfig.getInstance().startUrl
        return if (startUrl.isNullOrEmpty()) "$serverUrl/home.html" else startUrl
    }

    @JvmStatic
    fun getHostName(): String = Uri.parse(getHomePageStartUrl()).host ?: ""

    /** The login page, beside the home page. */
    @JvmStatic
    fun getLoginUrl(): String = Uri.parse(getHomePageStartUrl()).buildUpon().path("/login.html").clearQuery().build().toString()

    /** Where the push SDK sends its receipts. */
    @JvmStatic
    fun getPushReceiverServerUrl(): String = "$serverUrl/push"

    /** Host of the certificate relay (PC to phone import). */
    @JvmStatic
    fun icrUrl(): String? = AppConfig.getInstance().pkiAddr

    @JvmStatic
    fun icrPort(): Int = AppConfig.getInstance().pkiPort
}
