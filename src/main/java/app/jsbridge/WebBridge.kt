/*
 * Routes messages that a WebView page posts as "methodName|data" to native features, and answers
 * the page with javascript: URLs. postMessage moves each call onto the UI thread, and
 * dispatchMessage then picks a handler by name. Handlers start native flows (certificate list,
 * Onepass, push, permission prompts), read and write string preferences through AppPrefs, or query
 * Realm for stored notifications. Replies are built by buildJsCall, or by String.format around
 * escapeJsString, and run through evaluateJs on the owning MainActivity. Certificate results come
 * back later through doPkiLoginSuccess and doPkiLoginFail, keyed by the same type numbers that the
 * start methods put in the intent.
 */
package app.jsbridge

import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.biometric.BiometricManager
import hd.Onepass
import app.util.AppPrefs
import app.util.PermissionHelper
import app.util.TraceLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dalleria.keystore.CryptoUtils
import com.dalleria.keystore.KswException
import io.realm.Realm
import kr.or.fendabex.smart.ui.cert.CertListActivity
import kr.or.fendabex.smart.ui.main.MainActivity
import m.client.push.library.PushManager
import model.NotiData
import model.SubjectDn

/**
 * The activity is kept by JsBridge. Most handlers dereference it with !!, so they throw when the
 * bridge was built with null. Only postMessage and openMarket skip quietly when it is null.
 */
class WebBridge(activity: MainActivity?) : JsBridge(activity) {

    /**
     * Turns a permission check into the "on"/"off" text that the page's permission callbacks
     * expect.
     */
    private fun onOffText(onOff: Boolean): String {
        return if (onOff) "on" else "off"
    }

    /**
     * Data is "npsNo|encodedSubjectDn", with either part optionally empty or the literal text
     * "null". For example, "123|X" registers push under "123", decodes X and, if that succeeds,
     * stores the DN both as "pkiLastLogin" and in the "pkiSubjectDNs" list.
     */
    private fun handleCompletedLogin(data: String) {
        TraceLogger.debug(">> completedLogin()")
        val activity = activity!!
        // The activity is told about the login before the data is checked, so this happens even
        // when data is empty.
        activity.onLoginCompleted()
        if (TextUtils.isEmpty(data)) {
            TraceLogger.debug("-- completedLogin() data is null")
            return
        }
        val delimiters = arrayOf("|")
        // Splits on the raw '|' character and yields at least one element. A value with no '|'
        // lands wholly in arguments[0].
        val arguments = data.split(*delimiters).toTypedArray()
        if (arguments.isEmpty()) {
            TraceLogger.debug("-- completedLogin() data is null")
            return
        }
        if ("null" != arguments[0]) {
            if (!TextUtils.isEmpty(arguments[0])) {
                TraceLogger.debug("++ completedLogin() 로그인 성공후 NPS_NO로 Push를 등록한다.")
                // Push is registered under the NPS number, which pushOn also stores under
                // "NpsNoPrefKey".
                pushOn(arguments[0])
            }
        }
        if (arguments.size > 1) {
            if ("null" != arguments[1]) {
                if (!TextUtils.isEmpty(arguments[1])) {
                    var subjectDn = ""
                    try {
                        // If decoding throws KswException, subjectDn stays empty and the else
                        // branch below logs it and stores nothing.
                        val decodeText = CryptoUtils.decodeText(arguments[1], 3)
                        subjectDn = String(decodeText, Charsets.UTF_8)
                    } catch (e: KswException) {
                        TraceLogger.debug("++ completedLogin() 공동인증서 SubjectDN값 디코딩 중 오류 발생")
                    }
                    if (!TextUtils.isEmpty(subjectDn)) {
                        savePref("pkiLastLogin", subjectDn)
                        saveSubjectDn(subjectDn)
                    } else {
                        TraceLogger.debug("-- completedLogin() 공동인증서 SubjectDN값이 존재하지 않아 처리를 끝냄")
                    }
                }
            }
        }
    }

    /**
     * Each name maps to exactly one handler. The set/get pairs for home card, menus and tutorial
     * store data under a key named with the "get" prefix, and the matching getter reads that same
     * key back and replies through the named resultApp callback. Names not listed are only logged.
     */
    private fun dispatchMessage(methodName: String, data: String) {
        TraceLogger.debug("++ dispatchMessage() $methodName() : $data")
        when (methodName) {
            "completedLogin" -> handleCompletedLogin(data)
            "reqPushOn" -> pushOn(data)
            "reqPushOff" -> pushOff()
            "requestAppPushList" -> getPushList(data)
            "requestAppRemovePush" -> deletePush(data)
            "reqPkiLogin" -> {
                // The login type is recorded before the certificate screen opens, so it is saved
                // even if that login later fails.
                setLastLoginType("pki")
                startPkiLogin(data)
            }
            "reqPkiCompanyLogin" -> {
                setLastLoginType("company")
                startPkiCompanyLogin()
            }
            "reqPkiAuth" -> startPkiAuth()
            "reqOnepassRegID" -> requestOnepassId()
            "reqOnepassReg" -> requestOnepassRegister(data)
            "reqOnepassDReg" -> requestOnepassDeregister()
            "reqOnepassAuth" -> requestOnepassLogin()
            "reqOnepassRegStatus" -> requestOnepassStatus()
            "requestKakaoLogin" -> requestKakaoLogin()
            "reqBioStatus" -> resultBioStatus()
            "reqGoMarket" -> openMarket()
            "reqExitApp" -> exitApp()
            "reqLogout" -> activity!!.onLogoutCompleted()
            "reqShowLoading" -> showLoading(true, data)
            "reqHideLoading" -> showLoading(false)
            "getVersionCode" -> resultVersionCode()
            "getVersionInfo" -> resultVersionInfo()
            "setLastLoginType" -> setLastLoginType(data)
            "getLastLoginType" -> resultLastLoginType()
            "setHomeCardGuide" -> savePref("getHomeCardGuide", data)
            "getHomeCardGuide" -> resultReadData("getHomeCardGuide", "resultAppGetHomeCardGuide")
            "setHomeCard" -> savePref("getHomeCard", data)
            "getHomeCard" -> resultReadData("getHomeCard", "resultAppGetHomeCard")
            "setPersonalMenu" -> savePref("getPersonalMenu", data)
            "getPersonalMenu" -> resultReadData("getPersonalMenu", "resultAppGetPersonalMenu")
            "setCompanyMenu" -> savePref("getCompanyMenu", data)
            "getCompanyMenu" -> resultReadData("getCompanyMenu", "resultAppGetCompanyMenu")
            "setTutorial" -> savePref("getTutorial", data)
            "getTutorial" -> resultReadData("getTutorial", "resultAppGetTutorial")
            "reqStoragePermissionOn" -> requestStoragePermission()
            "reqLocationPermissionOn" -> requestLocationPermission()
            "getPermissionStatus" -> resultPermissionStatus()
            "reqStatusBarColor" -> setStatusBarColor(data)
            "setNoShowNotiPopup" -> setNoShowPopup("getNoShowNotiPopup", data)
            "getNoShowNotiPopup" -> resultNoShowPopup(
                "getNoShowNotiPopup", "resultAppGetNoShowNotiPopup"
            )
            "setNoShowPopup" -> setNoShowPopup("getNoShowPopup", data)
            "getNoShowPopup" -> resultNoShowPopup("getNoShowPopup", "resultAppGetNoShowPopup")
            else -> TraceLogger.warn("++ dispatchMessage() 존재하지 않는 메소드 methodName: $methodName")
        }
    }

    /**
     * Thin wrapper so that every preference read goes through AppPrefs with the current activity.
     */
    private fun readPref(key: String): String {
        return AppPrefs.readSP(activity, key)
    }

    private fun exitApp() {
        TraceLogger.debug(">> doExitApp()")
        activity!!.exitWithMessage("하이브리드 웹페이지에서 앱 종료 요청")
    }

    /**
     * With no items, buildJsCall adds nothing, so the result is exactly
     * "javascript:lo_killSession_exit()".
     */
    fun killSessionExit() {
        evaluateJs(buildJsCall("lo_killSession_exit()"))
    }

    private fun openMarket() {
        TraceLogger.debug(">> reqGoMarket()")
        // Does nothing when there is no activity.
        activity?.let { promptBrowserInstall(it) }
    }

    private fun pushOff() {
        TraceLogger.debug(">> pushOff()")
        // Unregisters from PushManager only. The stored "NpsNoPrefKey" is left as it was.
        PushManager.getInstance().unregisterService(activity)
    }

    /**
     * Registers the device for push under the given number and the AppPrefs cname, then keeps the
     * number in preferences. pushOn is called both from reqPushOn and after a successful login.
     */
    private fun pushOn(npsNo: String) {
        TraceLogger.debug(">> pushOn()")
        val cname = AppPrefs.getCname()
        TraceLogger.debug("++ pushOn() cuid: $npsNo cname: $cname")
        PushManager.getInstance().registerService(activity, npsNo, cname)
        AppPrefs.saveSP(activity, "NpsNoPrefKey", npsNo)
    }

    private fun requestOnepassRegister(id: String?) {
        TraceLogger.debug(">> reqOnepassReg($id)")
        // A null id skips both saving the client id and registration. An empty id is still saved
        // and registration still starts.
        if (id != null) {
            AppPrefs.saveSP(activity, "ONEPASS_CLIENTID", id)
            Onepass.forActivity(activity!!).register()
        }
    }

    private fun requestOnepassDeregister() {
        TraceLogger.debug(">> reqOnepassDReg")
        Onepass.forActivity(activity!!).deregister()
    }

    /**
     * Replies with the stored Onepass client id. Because String.format is used directly rather
     * than buildJsCall, an empty id yields "resultAppReqOpassRegID('')" instead of "()".
     */
    private fun requestOnepassId() {
        TraceLogger.debug(">> reqOnepassID")
        var id = readPref("ONEPASS_CLIENTID")
        if (id.isEmpty()) {
            id = ""
        }
        val javascript = String.format(
            "javascript:%s('%s')", "resultAppReqOpassRegID", escapeJsString(id)
        )
        evaluateJs(javascript)
    }

    private fun requestOnepassLogin() {
        TraceLogger.debug(">> reqOnepassLogin")
        Onepass.forActivity(activity!!).login()
    }

    private fun requestOnepassStatus() {
        TraceLogger.debug(">> reqOnepassStatus")
        var clientId = readPref("ONEPASS_CLIENTID")
        // Only whether a client id is stored is reported: empty becomes "N" and anything else "Y".
        // The id itself is not sent.
        if (clientId.isEmpty()) {
            clientId = "N"
        } else {
            clientId = "Y"
        }
        val call = buildJsCall("resultAppReqOpassRegStatus", clientId)
        evaluateJs(call)
    }

    /**
     * The three PKI starters differ only in KEY_TYPE (103 here, 102 company, 101 login). All use
     * request code 111, and doPkiLoginSuccess/doPkiLoginFail switch on those same type values to
     * pick the page callback.
     */
    private fun startPkiAuth() {
        TraceLogger.debug(">> reqPkiAuth()")
        val intent = Intent(activity, CertListActivity::class.java)
        intent.putExtra("KEY_VERIFY", 101)
        intent.putExtra("KEY_TYPE", 103)
        activity!!.startActivityForResult(intent, 111)
    }

    private fun startPkiCompanyLogin() {
        TraceLogger.debug(">> reqPkiCompanyLogin()")
        val intent = Intent(activity, CertListActivity::class.java)
        intent.putExtra("KEY_VERIFY", 101)
        intent.putExtra("KEY_TYPE", 102)
        activity!!.startActivityForResult(intent, 111)
    }

    private fun startPkiLogin(nonce: String?) {
        TraceLogger.debug(">> reqPkiLogin($nonce)")
        val intent = Intent(activity, CertListActivity::class.java)
        intent.putExtra("KEY_VERIFY", 101)
        intent.putExtra("KEY_TYPE", 101)
        // The nonce extra is added only when the page sent a non-empty value.
        if (nonce != null && nonce.isNotEmpty()) {
            intent.putExtra("nonce", nonce)
        }
        activity!!.startActivityForResult(intent, 111)
    }

    private fun setStatusBarColor(color: String) {
        TraceLogger.debug(">> reqStatusBarColor() color: $color")
        if (TextUtils.isEmpty(color)) {
            TraceLogger.debug("++ reqStatusBarColor() color is nll")
            return
        }
        var aColor = color
        // A bare hex value gets a leading '#', so "ff0000" is stored as "#ff0000", while "#ff0000"
        // is kept unchanged.
        if (!aColor.startsWith("#")) {
            aColor = "#$color"
        }
        AppPrefs.setStatusBarColor(activity, aColor)
    }

    private fun resultLastLoginType() {
        TraceLogger.debug(">> resultAppGetLastLoginType()")
        val lastLoginUser = readPref("getLastLoginUser")
        val lastLoginType = readPref("getLastLoginType")
        // Sends two values: whether the last login was "person" or "company", and the stored login
        // type as saved by setLastLoginType.
        val call = buildJsCall("resultAppGetLastLoginType", lastLoginUser, lastLoginType)
        evaluateJs(call)
    }

    /**
     * The preference holds "day,id1,id2,..." as written by setNoShowPopup. Ids are returned only
     * when the day matches today. For example, with today D and stored "D,a,b", the page gets
     * "a,b"; a stored day other than today gives an empty reply, which buildJsCall sends as "()".
     */
    private fun resultNoShowPopup(key: String, resultApp: String) {
        TraceLogger.debug(">> resultAppGetNoShowPopup()")
        var ids = ""
        val today = AppPrefs.getToday()
        val prefString = readPref(key)
        val args = prefString.split(",").toTypedArray()
        if (!TextUtils.isEmpty(prefString) && today == args[0]) {
            // Strips the leading day and its comma by text replacement, leaving the
            // comma-separated ids.
            ids = prefString.replace(args[0] + ",", "")
        }
        val call = buildJsCall(resultApp, ids)
        evaluateJs(call)
    }

    private fun resultPermissionStatus() {
        TraceLogger.debug(">> resultAppGetPermissionStatus()")
        // Both permissions are checked right away, without prompting, and sent as two "on"/"off"
        // values.
        val storageStatus = onOffText(PermissionHelper.hasStoragePermission(activity))
        val locationStatus = onOffText(PermissionHelper.hasLocationPermission(activity))
        val call = buildJsCall("resultAppGetPermissionStatus", storageStatus, locationStatus)
        evaluateJs(call)
    }

    fun resultBioStatus() {
        var bioStatus: Int
        // Any exception from BiometricManager is reported to the page as -999 instead of a status
        // code.
        bioStatus = try {
            BiometricManager.from(activity!!).canAuthenticate(255)
        } catch (e: Exception) {
            -999
        }
        val call = buildJsCall("resultAppReqBioStatus", bioStatus.toString())
        evaluateJs(call)
    }

    private fun resultVersionCode() {
        TraceLogger.debug(">> resultAppGetVersionCode() ")
        // The version code is sent as decimal text.
        val versionCode = AppPrefs.getVersionCode().toString() + ""
        val call = buildJsCall("resultAppGetVersionCode", versionCode)
        evaluateJs(call)
    }

    private fun resultVersionInfo() {
        TraceLogger.debug(">> resultAppGetVersionInfo() ")
        var versionName = AppPrefs.getVersionName() + ""
        // Produces "name(code)", such as "1.2.0(12)".
        versionName += "(" + AppPrefs.getVersionCode() + ")"
        val call = buildJsCall("resultAppGetVersionInfo", versionName)
        evaluateJs(call)
    }

    private fun requestLocationPermission() {
        TraceLogger.debug(">> resultAppReqLocationPermissionOn()")
        // The reply is sent only when PermissionHelper calls back with the outcome, not when this
        // method returns.
        PermissionHelper.requestLocation(activity!!) { hasPermission ->
            TraceLogger.debug(">> onHasPermission() hasPermission: $hasPermission")
            val call = buildJsCall(
                "resultAppReqLocationPermissionOn", onOffText(hasPermission)
            )
            evaluateJs(call)
        }
    }

    /**
     * The PKI result senders all pass the same four values: "success"/"fail", the signed message,
     * the random value and the subject DN, escaped and in that order.
     */
    private fun resultPkiAuth(result: String, sigMsg: String, vidRandom: String, subjectDN: String) {
        TraceLogger.debug(">> resultAppReqPkiAuth() ")
        val call = buildJsCall("resultAppReqPkiAuth", result, sigMsg, vidRandom, subjectDN)
        evaluateJs(call)
    }

    private fun resultPkiCompanyLogin(
        result: String, sigMsg: String, vidRandom: String, subjectDN: String
    ) {
        TraceLogger.debug(">> resultAppReqPkiCompanyLogin()")
        val call = buildJsCall("resultAppReqPkiCompanyLogin", result, sigMsg, vidRandom, subjectDN)
        evaluateJs(call)
    }

    private fun resultPkiLogin(
        result: String, sigMsg: String, vidRandom: String, subjectDN: String
    ) {
        TraceLogger.debug(">> resultAppReqPkiLogin()")
        val call = buildJsCall("resultAppReqPkiLogin", result, sigMsg, vidRandom, subjectDN)
        evaluateJs(call)
    }

    private fun requestStoragePermission() {
        TraceLogger.debug(">> resultAppReqStoragePermissionOn()")
        // Same flow as the location request, with its own callback name.
        PermissionHelper.requestStorage(activity!!) { hasPermission ->
            TraceLogger.debug(">> onHasPermission() hasPermission: $hasPermission")
            val call = buildJsCall(
                "resultAppReqStoragePermissionOn", onOffText(hasPermission)
            )
            evaluateJs(call)
        }
    }

    private fun evaluateJs(javaScriptUrl: String) {
        TraceLogger.debug(">> resultMessageToWeb() javaScriptUrl: $javaScriptUrl")
        // Every reply to the page goes through here, so an activity that is gone makes any reply
        // throw.
        activity!!.runJavaScript(javaScriptUrl)
    }

    private fun resultReadData(key: String, resultApp: String) {
        TraceLogger.debug(">> resultToWebAndReadData() key: $key resultApp: $resultApp")
        evaluateJs(buildJsCall(resultApp, readPref(key)))
    }

    /**
     * The id must parse as an Int. A parse failure is caught with the other exceptions, and the
     * Realm instance is closed in every case.
     */
    fun deletePush(id: String?) {
        TraceLogger.debug(">> delPushList($id)")
        if (id != null) {
            val realm = Realm.getDefaultInstance()
            try {
                val pid = id.toInt()
                realm.executeTransaction { deletePushById(pid, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                realm.close()
            }
        }
    }

    fun doPkiLoginFail(type: Int) {
        when (type) {
            // On failure, the chosen callback gets "fail" followed by three empty strings.
            101 -> resultPkiLogin("fail", "", "", "")
            102 -> resultPkiCompanyLogin("fail", "", "", "")
            103 -> resultPkiAuth("fail", "", "", "")
            else -> TraceLogger.warn(">> doResultAppReqPkiLoginFail() 지원하지 않는 Type: $type")
        }
    }

    fun doPkiLoginSuccess(type: Int, sigMsg: String, vidRandom: String, subjectDN: String) {
        when (type) {
            // Type 101 replies to the personal login, 102 to the company login and 103 to
            // authentication. Other types are only logged.
            101 -> resultPkiLogin("success", sigMsg, vidRandom, subjectDN)
            102 -> resultPkiCompanyLogin("success", sigMsg, vidRandom, subjectDN)
            103 -> resultPkiAuth("success", sigMsg, vidRandom, subjectDN)
            else -> TraceLogger.warn(">> doResultAppReqPkiLoginSuccess() 지원하지 않는 Type: $type")
        }
    }

    /**
     * The javascript: call that hands a FIDO (Onepass) result to the page, e.g.
     * "javascript:resultAppReqOpassReg('0','ok','key')".
     */
    fun makeOnepassResult(name: String, resultCode: String, message: String, sessionKey: String): String {
        return buildJsCall(name, resultCode, message, sessionKey)
    }

    /**
     * A null value is passed through to AppPrefs unchanged.
     */
    private fun savePref(key: String, value: String?) {
        AppPrefs.saveSP(activity, key, value)
    }

    /**
     * The stored value is a JSON list of SubjectDn entries, each stamped with the day it was
     * added. Duplicates are detected by a substring search on the raw JSON for the DN as Gson
     * writes it (quoted, with '=' escaped) rather than by parsing it.
     */
    private fun saveSubjectDn(subjectDn: String) {
        val key = "pkiSubjectDNs"
        val subjectDNs = readPref(key)
        TraceLogger.debug("++ saveSubjectDN() subjectDNs: $subjectDNs")

        val gson = Gson()
        var save = true
        var subjectDNList: MutableList<SubjectDn>? = ArrayList()

        if (!TextUtils.isEmpty(subjectDNs)) {
            // If the list already contains this DN, nothing is parsed or written.
            save = !subjectDNs.contains(gson.toJson(subjectDn))
            if (save) {
                try {
                    val type = object : TypeToken<List<SubjectDn>>() {}.type
                    // If parsing throws, the empty list from above is kept, so the stored list is
                    // replaced by one holding only the new DN. If Gson returns null, the null
                    // check below skips saving.
                    subjectDNList = gson.fromJson(subjectDNs, type)
                } catch (t: JsonSyntaxException) {
                    TraceLogger.error("" + t.message)
                }
            }
        }
        if (save) {
            if (subjectDNList != null) {
                val subjectDn1 = SubjectDn()
                subjectDn1.subjectDn = subjectDn
                // Each entry is stamped with AppPrefs.getToday() at the time it is added.
                subjectDn1.date = AppPrefs.getToday()
                subjectDNList.add(subjectDn1)
                val newSubjectDNs = gson.toJson(subjectDNList)
                TraceLogger.debug("-- saveSubjectDN() subjectDN SP에 저장. subjectDNs: $newSubjectDNs")
                savePref(key, newSubjectDNs)
            }
        }
    }

    private fun setLastLoginType(type: String?) {
        TraceLogger.debug(">> setLastLoginType() type: $type")
        // "company" changes only the user kind, leaving the last login type and Fido status type
        // as they were. Any other value, null included, marks the user as "person" and stores the
        // value as the login type.
        if ("company" == type) {
            savePref("getLastLoginUser", "company")
        } else {
            savePref("getLastLoginUser", "person")
            savePref("getLastLoginType", type)
            if ("pki" == type) {
                savePref("getFidoStatusType", type)
            }
        }
    }

    /**
     * Replies with the notifications stored for this number as a JSON array. If the query fails,
     * the page still gets "[]".
     */
    fun getPushList(npsNo: String?) {
        TraceLogger.debug(">> getPushList($npsNo)")
        if (npsNo != null) {
            val realm = Realm.getDefaultInstance()
            var notiList = "[]"
            try {
                realm.executeTransaction { realm2 ->
                    val notiDataList = realm2.where(
                        NotiData::class.java
                    ).equalTo("npsNo", npsNo).findAll()
                    // copyFromRealm detaches the results, so Gson serializes plain objects that
                    // stay readable after the Realm is closed.
                    val list = realm2.copyFromRealm(notiDataList)
                    val gson = Gson()
                    notiList = gson.toJson(list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                realm.close()
            }
            val javascript = String.format(
                "javascript:%s('%s')", "responseAppPushList", escapeJsString(notiList)
            )
            evaluateJs(javascript)
        }
    }

    /**
     * Adds an id to today's "day,ids" list. For example, with today D: stored "D,a" plus "b"
     * becomes "D,a,b"; stored "E,a" plus "b" restarts as "D,b"; an empty preference plus "b"
     * becomes "D,b".
     */
    private fun setNoShowPopup(key: String, value: String?) {
        TraceLogger.debug(">> setNoShowPopup() ID: $value")
        var today = AppPrefs.getToday()
        val prefString = readPref(key)
        val idStr: String

        if (!TextUtils.isEmpty(prefString)) {
            val args = prefString.split(",").toTypedArray()
            if (today == args[0]) {
                idStr = prefString
                // Returns without writing when ",value" already occurs in today's list.
                if (idStr.contains(
                        ",$value"
                    )
                ) {
                    return
                }
            } else {
                idStr = today
            }
        } else {
            idStr = today
        }

        today = idStr + "," + value
        savePref(key, today)
    }

    /**
     * Only the first message is used, and hiding passes none, so msg stays "".
     */
    private fun showLoading(show: Boolean, vararg message: String) {
        TraceLogger.debug(">> showLoadingPopup() show: $show")
        var msg = ""
        if (message.isNotEmpty()) {
            msg = message[0]
        }
        activity!!.doShowLoading(show, msg)
    }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\', '\'', '"', '<', '>', '%', '&', '\u2028', '\u2029' ->
                    sb.append(String.format("\\u%04x", c.code))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Escapes each item and appends them as single-quoted arguments. For example, buildJsCall("f",
     * "on", "off") gives "javascript:f('on','off')". With no items, no parentheses are added. A
     * single empty item gives "f()". More than five items yield an empty string.
     */
    fun buildJsCall(formatStr: String, vararg items: String): String {
        var result = "javascript:$formatStr"
        val args = items.map { escapeJsString(it) }
        when (items.size) {
            0 -> {
            }
            1 -> {
                if (TextUtils.isEmpty(items[0])) {
                    result += "()"
                } else {
                    result = String.format(result + "('%s')", args[0])
                }
            }
            2 -> result = String.format(result + "('%s','%s')", args[0], args[1])
            3 -> result = String.format(
                result + "('%s','%s','%s')", args[0], args[1], args[2]
            )
            4 -> result = String.format(
                result + "('%s','%s','%s','%s')",
                args[0],
                args[1],
                args[2],
                args[3]
            )
            5 -> result = String.format(
                result + "('%s','%s','%s','%s','%s')",
                args[0],
                args[1],
                args[2],
                args[3],
                args[4]
            )
            else -> result = ""
        }
        return result
    }

    // Messages from the web page have the form "methodName|data".
    @JavascriptInterface
    fun postMessage(param: String) {
        TraceLogger.debug(">> postMessage() param: $param")
        if (TextUtils.isEmpty(param)) {
            TraceLogger.debug("-- postMessage() param is null")
            return
        }
        // JavascriptInterface calls arrive off the main thread, so handling moves to the UI
        // thread. If there is no activity, the message is dropped.
        activity?.runOnUiThread {
            // Only the first '|' separates the name. Data is everything after it, so
            // "reqPushOn|1|x" dispatches "reqPushOn" with "1|x", and a name with no '|' gets "".
            val split = param.split("|")
            val methodName = split[0]
            var data = ""
            if (split.size > 1) {
                data = param.substring(methodName.length + 1)
            }
            dispatchMessage(methodName, data)
        }
    }

    companion object {
        /**
         * Must run inside a write transaction, as deletePush does, because deleteAllFromRealm
         * changes the Realm. A pid with no matches deletes nothing.
         */
        private fun deletePushById(pid: Int, realm: Realm) {
            val notiDataList = realm.where(
                NotiData::class.java
            ).equalTo("pid", pid).findAll()
            if (notiDataList.size > 0) {
                notiDataList.deleteAllFromRealm()
            }
        }
    }
}
