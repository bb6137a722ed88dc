// Stand-in for the Kakao certificate sign-in (the Kakao SDK is served by no registry here): a plain
// sign-in service with no KakaoTalk behind it, so every login ends in a failure result.
package kakao

import android.app.Activity

class KakaoLoginResult(val txId: String)

object KakaoLogin {
    fun login(activity: Activity, token: String, callback: (Result<KakaoLoginResult>) -> Unit) {
        callback(Result.failure(IllegalStateException("KakaoTalk sign-in is not available on this host")))
    }
}
