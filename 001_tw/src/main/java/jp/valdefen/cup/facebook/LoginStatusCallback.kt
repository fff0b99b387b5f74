package jp.valdefen.cup.facebook

import com.facebook.AccessToken
import com.facebook.FacebookException
import r3.LoginStatusListener

class LoginStatusCallback(private val listener: LoginStatusListener) :
    AccessToken.AccessTokenRefreshCallback {
    override fun OnTokenRefreshFailed(error: FacebookException?) {
        listener.onStatus(false)
    }

    /**
     * Any successful refresh counts as logged in, whatever the token.
     */
    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        listener.onStatus(true)
    }
}
