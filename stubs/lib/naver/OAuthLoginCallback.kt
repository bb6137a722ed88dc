// Stand-in for the Naver login SDK's OAuthLoginCallback (the Naver SDK is served by no registry
// here): how an authentication ends.
package naver

interface OAuthLoginCallback {
    fun onSuccess()
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
