/*
 * Handles the refresh that FacebookClient.login tries when a token is active. A successful refresh
 * counts as logged in without any UI, while a failure starts interactive login with the same
 * activity, listener and fragment choice.
 */
package jp.valdefen.cup.facebook

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.FacebookException
import jp.valdefen.cup.core.OnLoginListener

class ReauthCallback(
    private val listener: OnLoginListener,
    private val client: FacebookClient,
    private val activity: Activity,
    private val useFragment: Boolean
) : AccessToken.AccessTokenRefreshCallback {
    override fun OnTokenRefreshFailed(error: FacebookException?) {
        client.loginWithFragment(activity, listener, useFragment)
    }

    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        listener.onLogin(true)
    }
}
