package kr.or.fendabex.smart.common.util

import androidx.multidex.MultiDexApplication
import app.update.AppConfig
import io.realm.Realm
import io.realm.RealmConfiguration
import common.DebugLogger
import common.Logger
import app.apps.ToastHelper
import app.util.TraceLogger

class App : MultiDexApplication() {

    // 로그 관련 라이브러리 설정
    private fun configureLibraries() {
        // One catch covers every call below, so an exception in any of them skips the remaining
        // settings and only logs one message.
        try {
            TraceLogger.configure("EXAMPLE_APP", false)
            ToastHelper.enabled = false

            AppConfig.enabled = false

            DebugLogger.setup("N", null)
            DebugLogger.setEnabled(false)
            DebugLogger.flush()

            Logger.enabled = false
        } catch (e: Exception) {
            TraceLogger.error("로그 설정중 오류")
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Logging is configured first so later startup steps run with these settings already
        // applied.
        configureLibraries()

        // codeCache 디렉터리를 읽기 전용으로 설정
        this.getCodeCacheDir().setReadOnly()

        // REALM 설정
        Realm.init(this)

        // Realm.init must run before this builder is used; the built configuration then becomes
        // the default one.
        val realmConfiguration = RealmConfiguration.Builder()
            .name("pushlist.realm")
            .allowQueriesOnUiThread(true)
            .allowWritesOnUiThread(true)
            .build()
        Realm.setDefaultConfiguration(realmConfiguration)
    }
}
