package app.util

import android.util.Log
import java.util.Locale

object TraceLogger {
    /**
     * Tag and enabled flag are shared by every caller, and configure replaces both at once.
     */
    private var tag = "LogTrace"
    private var enabled = true

    /**
     * 설정값 초기화
     *
     * @param tag     로그 태그
     * @param enabled 활성화 여부
     */
    @JvmStatic
    fun configure(tag: String, enabled: Boolean) {
        this.tag = tag
        this.enabled = enabled
    }

    /**
     * 디버그 로그 출력
     *
     * @param msg 로그 메세지
     */
    @JvmStatic
    fun debug(msg: String) {
        if (enabled) log('D', msg)
    }

    /**
     * 에러 로그 출력
     *
     * @param msg 로그 메세지
     */
    @JvmStatic
    fun error(msg: String) {
        if (enabled) log('E', msg)
    }

    /**
     * 경고 로그 출력
     *
     * @param msg 로그 메세지
     */
    @JvmStatic
    fun warn(msg: String) {
        if (enabled) log('W', msg)
    }

    /**
     * 정보 로그 출력
     *
     * @param msg 로그 메세지
     */
    fun info(msg: String) {
        if (enabled) log('I', msg)
    }

    /**
     * Only 'D', 'E', 'W', 'I' and 'V' produce output; any other level char is dropped without
     * logging.
     */
    private fun log(level: Char, s: String) {
        if (enabled) {
            val thread = Thread.currentThread()
            val tName = thread.name
            // 호출한 쪽의 클래스명 (마지막 '.' 부터)
            val cName = thread.stackTrace[4].className.substring(thread.stackTrace[4].className.lastIndexOf('.'))
            val lNo = thread.stackTrace[4].lineNumber
            val msg = String.format(Locale.getDefault(), "[%s]%s:%d %s\n", tName, cName, lNo, s)
            if (level == 'D') Log.d(tag, msg)
            else if (level == 'E') Log.e(tag, msg)
            else if (level == 'W') Log.w(tag, msg)
            else if (level == 'I') Log.i(tag, msg)
            else if (level == 'V') Log.v(tag, msg)
        }
    }
}
