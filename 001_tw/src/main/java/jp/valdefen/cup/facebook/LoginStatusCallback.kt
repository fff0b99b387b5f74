/*
 * Turns a token refresh into an is-logged-in answer: a successful refresh reports true even if the
 * token is null, and any failure reports false.
 */
package jp.valdefen.cup.facebook

import com.facebook.AccessToken
import com.facebook.FacebookException
import jp.valdefen.cup.core.OnIsLoginListener

class LoginStatusCallback(private val listener: OnIsLoginListener) :
    AccessToken.AccessTokenRefreshCallback {
    override fun OnTokenRefreshFailed(error: FacebookException?) {
        listener.onIsLogin(false)
    }

    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        listener.onIsLogin(true)
    }
}
