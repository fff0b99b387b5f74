/*
 * Drives Facebook login, logout, status checks and token refresh through the SDK, and reports each
 * outcome to a listener the caller supplies. initialize must run first, since it fills the
 * lateinit managers that the login path, logout and onActivityResult use. Interactive login
 * registers a callback on the login manager and starts the SDK login from the activity or from a
 * hosted SnsLoginFragment. It relies on the activity result reaching the callback manager.
 */
package jp.valdefen.cup.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import jp.valdefen.cup.core.AccessTokenListener
import jp.valdefen.cup.core.OnActivityResultListener
import jp.valdefen.cup.core.OnInitializeListener
import jp.valdefen.cup.core.OnIsLoginListener
import jp.valdefen.cup.core.OnLoginListener
import jp.valdefen.cup.core.OnLogoutListener
import jp.valdefen.cup.core.OnSnsLogin
import jp.valdefen.cup.core.SnsLoginFragment

@Keep
class FacebookClient {
    /**
     * Collapses the three login outcomes into one boolean: cancel and error both report false, and
     * the LoginResult is discarded.
     */
    class FacebookLoginCallback(private val listener: OnLoginListener) :
        FacebookCallback<LoginResult> {
        override fun onCancel() {
            listener.onLogin(false)
        }

        override fun onError(error: FacebookException) {
            listener.onLogin(false)
        }

        override fun onSuccess(result: LoginResult) {
            listener.onLogin(true)
        }
    }

    private lateinit var callbackManager: CallbackManager
    private lateinit var loginManager: LoginManager

    /**
     * Registering the callback first lets the result that later comes through callbackManager
     * reach this listener.
     */
    internal fun loginWithFragment(activity: Activity, listener: OnLoginListener, useFragment: Boolean) {
        loginManager.registerCallback(callbackManager, FacebookLoginCallback(listener))
        if (useFragment) {
            // If the lookup throws, login is reported as failed and nothing is started.
            val existing: SnsLoginFragment? = try {
                SnsLoginFragment.findFragment(activity, TAG)
            } catch (e: Exception) {
                listener.onLogin(false)
                return
            }
            // Reuse a login fragment already attached to the activity
            val isExisting: Boolean = existing != null
            val fragment: SnsLoginFragment = existing ?: SnsLoginFragment()
            // Login is wrapped so it runs from the fragment, which makes the SDK deliver the
            // activity result to the fragment rather than to the activity.
            fragment.setMOnSnsLogin(object: OnSnsLogin {
                override fun login() {
                    loginManager.logInWithReadPermissions(fragment, callbackManager, listOf())
                }
            })
            fragment.setMOnActivityResultListener(object: OnActivityResultListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    this@FacebookClient.onActivityResult(requestCode, resultCode, data)
                    // Both FragmentActivity casts mean useFragment needs such an activity. The
                    // fragment is removed once its result has been handed to callbackManager.
                    fragment.removeFragment(activity as FragmentActivity, TAG)
                }
            })
            // A fragment that was found starts login at once. A new one is only added here, and
            // nothing in this method calls login on it.
            if (isExisting) {
                fragment.getMOnSnsLogin()?.login()
            } else {
                fragment.addFragment(activity as FragmentActivity, TAG)
            }
        } else {
            // Without the fragment the result goes to the activity, which must forward it to
            // onActivityResult.
            loginManager.logInWithReadPermissions(activity, listOf())
        }
    }

    @Keep
    fun getAccessToken(listener: AccessTokenListener) {
        AccessToken.refreshCurrentAccessTokenAsync(jp.valdefen.cup.facebook.AccessTokenCallback(listener))
    }

    @Keep
    fun initialize(context: Context, applicationId: String, clientToken: String, listener: OnInitializeListener) {
        try {
            // When the SDK is already initialized, the given application id and client token are
            // not applied, but fresh managers are still created below.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId(applicationId)
                FacebookSdk.setClientToken(clientToken)
                @Suppress("DEPRECATION")
                FacebookSdk.sdkInitialize(context)
            }
            loginManager = LoginManager.getInstance()
            callbackManager = CallbackManager.Factory.create()
            listener.onInitialize(true)
        } catch (e: Exception) {
            listener.onInitialize(false)
        }
    }

    @Keep
    fun isLogin(listener: OnIsLoginListener) {
        // Without an active token the answer is false at once; otherwise a refresh decides it.
        if (!AccessToken.isCurrentAccessTokenActive()) {
            listener.onIsLogin(false)
            return
        }
        AccessToken.refreshCurrentAccessTokenAsync(jp.valdefen.cup.facebook.LoginStatusCallback(listener))
    }

    @Keep
    fun login(activity: Activity, listener: OnLoginListener, useFragment: Boolean) {
        if (!FacebookSdk.isInitialized()) {
            listener.onLogin(false)
            return
        }
        if (AccessToken.isCurrentAccessTokenActive()) {
            AccessToken.refreshCurrentAccessTokenAsync(ReauthCallback(listener, this, activity, useFragment))
        } else {
            loginWithFragment(activity, listener, useFragment)
        }
    }

    @Keep
    fun logout(listener: OnLogoutListener) {
        // Any exception, including use before initialize, reports false.
        val success: Boolean = try {
            loginManager.logOut()
            true
        } catch (e: Exception) {
            false
        }
        listener.onLogout(success)
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    @Keep
    companion object {
        private const val TAG = "CupFacebookClient"
    }
}
