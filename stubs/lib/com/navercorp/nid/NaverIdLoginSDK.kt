// Stand-in for com.navercorp.nid.NaverIdLoginSDK (the Naver login SDK is served by no registry
// here): a plain sign-in service with no Naver account behind it. It keeps the client it is
// initialised with; authenticating always ends in onFailure, and no access token is ever held.
package com.navercorp.nid

import android.content.Context
import naver.OAuthLoginCallback

object NaverIdLoginSDK {
    private var clientId: String? = null
    private var lastErrorCode = "NONE"
    private var lastErrorDescription: String? = null

    fun getVersion(): String = "stand-in"

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
    }

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        if (clientId == null) {
            lastErrorCode = "SDK_IS_NOT_INITIALIZED"
            lastErrorDescription = "initialize() was not called"
        } else {
            lastErrorCode = "NO_NAVER_SERVICE"
            lastErrorDescription = "no Naver sign-in service on this host"
        }
        callback.onFailure(-1, lastErrorDescription!!)
    }

    fun getAccessToken(): String? = null

    fun getLastErrorCode(): String = lastErrorCode

    fun getLastErrorDescription(): String? = lastErrorDescription
}
