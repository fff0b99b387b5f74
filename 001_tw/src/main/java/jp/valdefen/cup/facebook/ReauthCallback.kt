package jp.valdefen.cup.facebook

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.FacebookException
import r3.LoginCallback

class ReauthCallback(
    private val listener: LoginCallback,
    private val client: FacebookClient,
    private val activity: Activity,
    private val useFragment: Boolean
) : AccessToken.AccessTokenRefreshCallback {
    /**
     * A failed refresh falls back to a full login with the same activity and fragment choice.
     */
    override fun OnTokenRefreshFailed(error: FacebookException?) {
        client.loginWithFragment(activity, listener, useFragment)
    }

    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        listener.onResult(true)
    }
}
