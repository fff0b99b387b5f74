/*
 * Forwards the result of an access token refresh to an AccessTokenListener as a plain token
 * string.
 */
package jp.valdefen.cup.facebook

import com.facebook.AccessToken
import com.facebook.FacebookException
import jp.valdefen.cup.core.AccessTokenListener

class AccessTokenCallback(private val listener: AccessTokenListener) :
    AccessToken.AccessTokenRefreshCallback {
    override fun OnTokenRefreshFailed(error: FacebookException?) {
        // Failure sends the same value as a refresh with a null token, so the listener cannot tell
        // the two apart.
        listener.onToken("")
    }

    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        val token: String = accessToken?.token ?: ""
        listener.onToken(token)
    }
}
