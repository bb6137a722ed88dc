package yc

/**
 * Settings of this run of the app: what the intro server sent (start URL, certificate relay) and
 * what the page set through the bridge (uploads, session time, NPKI).
 */
class AppConfig private constructor() {
    @JvmField var debugMode = false
    @JvmField var startUrl: String? = null
    @JvmField var startHost: String? = null
    @JvmField var pkiAddr: String? = null
    @JvmField var pkiPort = 0
    @JvmField var serverResponded = false

    @JvmField var firstExec = true
    @JvmField var VER_APP = "3.0.30"
    @JvmField var VER_STORE = ""
    /**
     * In bytes: 10 MiB is 10,485,760. The page's file_upload_size is in megabytes, so 5 becomes
     * 5,242,880.
     */
    @JvmField var maxUploadSize = 10 * 1024 * 1024
    @JvmField var docTypes: Array<String?> = arrayOf()
    @JvmField var imgTypes: Array<String?> = arrayOf()
    @JvmField var imgWidth = 0
    @JvmField var imgHeight = 0
    /**
     * In milliseconds: an app_session_time of 600 from the page is stored as 600000.
     */
    @JvmField var sessionTimeout = 0L
    @JvmField var npkiEnabled = false
    @JvmField var npkiServerIp: String? = null
    @JvmField var npkiServerPort = 0

    /**
     * One instance for the whole process. Its fields are plain vars with no locking.
     */
    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance
    }
}
