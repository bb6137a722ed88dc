package yc

import android.net.Uri

/**
 * The addresses the app talks to. They are settings (system properties, or set by a test or the
 * start): the app server's address ("app.server.url") and the push receiver server's
 * ("app.push.url", by default the app server's /push). The home page comes from the intro server
 * (STRT_URL), and so does the certificate relay (PKI_ADDR/PKI_PORT).
 */
object AppUrls {
    @JvmStatic
    var serverUrl: String = System.getProperty("app.server.url") ?: "http://127.0.0.1:8080"

    @JvmStatic
    var pushServerUrl: String? = System.getProperty("app.push.url")

    @JvmStatic
    fun getIntroUrl(): String = "$serverUrl/intro"

    /** The start URL from the intro, or the server's home page when the intro sent none. */
    @JvmStatic
    fun getHomePageStartUrl(): String {
        val startUrl = AppConfig.getInstance().startUrl
        // An empty start URL counts as none, the same as null.
        return if (startUrl.isNullOrEmpty()) "$serverUrl/home.html" else startUrl
    }

    @JvmStatic
    fun getHostName(): String = Uri.parse(getHomePageStartUrl()).host ?: ""

    /** The login page, beside the home page. */
    @JvmStatic
    fun getLoginUrl(): String = Uri.parse(getHomePageStartUrl()).buildUpon().path("/login.html").clearQuery().build().toString()

    /** The push SDK's receiver server (its "<name>.ctl" calls). */
    @JvmStatic
    fun getPushReceiverServerUrl(): String = pushServerUrl ?: "$serverUrl/push"

    /** Host of the certificate relay (PC to phone import). */
    @JvmStatic
    fun icrUrl(): String? = AppConfig.getInstance().pkiAddr

    @JvmStatic
    fun icrPort(): Int = AppConfig.getInstance().pkiPort
}
