/*
 * Wraps the LINE SDK's LineApiClient for sign-in, token checks, profile reads and logout,
 * reporting each outcome to a callback listener. initialize must run first: it stores the channel
 * id and request code in the companion object, then builds the client on a background thread. The
 * other request methods answer their listener at once on the calling thread while no client
 * exists; otherwise they run a task on a new Thread, so listeners may be called off the main
 * thread. Login first tries the stored token, then launches the LINE login intent directly or
 * through an SnsLoginFragment, and onActivityResult reports the result to the saved listener.
 */
package jp.valdefen.cup.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import kotlin.jvm.internal.Ref
import jp.valdefen.cup.core.AccessTokenListener
import jp.valdefen.cup.core.OnInitializeListener
import jp.valdefen.cup.core.OnIsLoginListener
import jp.valdefen.cup.core.OnLoginListener
import jp.valdefen.cup.core.OnLogoutListener
import jp.valdefen.cup.core.SnsLoginFragment

@Keep
class LineClient {
    @Keep
    class LineProfile {
        var displayName: String = ""
        var userId: String = ""
        var pictureURL: String = ""
        var statusMessage: String? = ""
    }

    companion object {
        private const val TAG = "CupLineClient"

        /**
         * Shared by every LineClient instance and overwritten by each initialize call; reading it
         * before any initialize throws UninitializedPropertyAccessException.
         */
        private lateinit var LINE_CHANNEL_ID: String
        /**
         * Replaced by the requestCode passed to initialize; onActivityResult ignores results
         * carrying any other code.
         */
        var REQUEST_CODE = 3938

        fun getActivity(e: LoginTask): Activity = e.activity
    }

    /**
     * Stays null until InitTask builds it, so the public methods test it before starting a task
     * and the tasks can use !!.
     */
    private var lineApiClient: LineApiClient? = null
    /**
     * Set only when the interactive login flow starts, so a login that succeeds on the
     * stored-token path never touches it; a later login replaces it.
     */
    private var mOnLoginListener: OnLoginListener? = null

    inner class LoginTask(val activity: Activity, val listener: OnLoginListener, val useFragment: Boolean) : Runnable {
        override fun run() {
            // Silent path: a stored token that verifies, or failing that refreshes, reports
            // success without any UI. A refresh is attempted only after verification fails.
            if (lineApiClient!!.currentAccessToken.isSuccess) {
                if (lineApiClient!!.verifyToken().isSuccess) {
                    listener.onLogin(true)
                    return
                }
                if (lineApiClient!!.refreshAccessToken().isSuccess) {
                    listener.onLogin(true)
                    return
                }
            }
            mOnLoginListener = listener
            // Above API 18 the intent may use the LINE app; otherwise the variant without LINE app
            // authentication is used. Both request only the PROFILE scope.
            val loginIntent = if (Build.VERSION.SDK_INT > 18)
                LineLoginApi.getLoginIntent(activity.applicationContext, LINE_CHANNEL_ID,
                        LineAuthenticationParams.Builder().scopes(listOf(Scope.PROFILE)).build())
            else
                LineLoginApi.getLoginIntentWithoutLineAppAuth(activity.applicationContext, LINE_CHANNEL_ID,
                        LineAuthenticationParams.Builder().scopes(listOf(Scope.PROFILE)).build())
            if (useFragment) {
                // A shared holder is passed to both handlers so they see the fragment assigned
                // below, including a newly created one.
                val frag = Ref.ObjectRef<SnsLoginFragment?>()
                try {
                    // Any exception while looking up the fragment ends the attempt with
                    // onLogin(false).
                    frag.element = SnsLoginFragment.findFragment(activity, "CupLineClient")
                } catch (e: Exception) {
                    listener.onLogin(false)
                    return
                }
                // Reuse an already attached fragment, otherwise attach a new one
                var created = true
                if (frag.element == null) {
                    frag.element = SnsLoginFragment()
                    created = false
                }
                frag.element!!.setMOnSnsLogin(StartLoginHandler(frag, loginIntent))
                frag.element!!.setMOnActivityResultListener(LoginFragmentListener(this@LineClient, frag, this))
                if (created) {
                    frag.element!!.getMOnSnsLogin()?.login()
                } else
                    frag.element!!.addFragment(activity as FragmentActivity, "CupLineClient")
            } else {
                // For this path the host activity must pass its result to onActivityResult, since
                // that is where mOnLoginListener is called.
                activity.startActivityForResult(loginIntent, REQUEST_CODE)
            }
        }
    }

    inner class LoginStatusTask(val listener: OnIsLoginListener) : Runnable {
        override fun run() {
            val response = lineApiClient!!.verifyToken()
            val success = response.isSuccess
            // A verification failure reports false; exceptions from the SDK call are not caught
            // here.
            listener.onIsLogin(success)
        }
    }

    inner class AccessTokenTask(val listener: AccessTokenListener) : Runnable {
        override fun run() {
            val token: String
            // Yields the current token string after a successful verify, or after a successful
            // refresh when verify fails; an empty string means neither succeeded or no token data
            // was present.
            val response = lineApiClient!!.verifyToken()
            if (response.isSuccess) {
                val tokenStr = lineApiClient?.currentAccessToken?.responseData
                token = tokenStr?.tokenString ?: ""
            } else {
                val refresh = lineApiClient!!.refreshAccessToken()
                if (refresh.isSuccess) {
                    val tokenStr = lineApiClient?.currentAccessToken?.responseData
                    token = tokenStr?.tokenString ?: ""
                } else {
                    token = ""
                }
            }
            listener.onToken(token)
        }
    }

    inner class LogoutTask(val listener: OnLogoutListener) : Runnable {
        override fun run() {
            try {
                // A token that fails verification is treated as already logged out and reported as
                // success; any exception reports false.
                val current = lineApiClient!!.verifyToken()
                if (current.isSuccess) {
                    val logout = lineApiClient!!.logout()
                    listener.onLogout(logout.isSuccess)
                } else {
                    listener.onLogout(true)
                }
            } catch (e: Exception) {
                listener.onLogout(false)
            }
        }
    }

    inner class InitTask(val context: Context, val clientId: String, val listener: OnInitializeListener) : Runnable {
        override fun run() {
            Log.d(TAG, "Run ValdefenLinePlugin init.")
            try {
                val builder = LineApiClientBuilder(context, clientId)
                // The client is assigned only if building succeeds, so a failed init leaves every
                // later call answering as not initialized.
                lineApiClient = builder.build()
                listener.onInitialize(true)
            } catch (e: Exception) {
                listener.onInitialize(false)
            }
        }
    }

    inner class ProfileTask(var listener: OnGetProfileListener?) : Runnable {
        override fun run() {
            try {
                // The listener is called once in every case: a failed response or an exception
                // yields a LineProfile with empty fields. statusMessage is copied as returned, so
                // it can be null.
                val response = lineApiClient!!.profile
                if (response.isSuccess) {
                    val profile = LineProfile()
                    profile.displayName = response.responseData.displayName
                    profile.pictureURL = response.responseData.pictureUrl?.toString() ?: ""
                    profile.userId = response.responseData.userId
                    profile.statusMessage = response.responseData.statusMessage
                    listener?.onGetProfile(profile)
                } else {
                    listener?.onGetProfile(LineProfile())
                }
            } catch (e: Exception) {
                listener?.onGetProfile(LineProfile())
                e.printStackTrace()
            }
        }
    }

    @Keep
    fun initialize(context: Context, clientId: String, requestCode: Int, listener: OnInitializeListener) {
        Log.d(TAG, "initialize Start. channel id : $clientId")
        // These statics are set synchronously, but the client appears only when the thread
        // finishes; calls made before then get the not-initialized answers.
        LINE_CHANNEL_ID = clientId
        REQUEST_CODE = requestCode
        val thread = Thread(InitTask(context, clientId, listener))
        thread.start()
    }

    @Keep
    fun isLogin(listener: OnIsLoginListener) {
        if (lineApiClient != null) {
            val thread = Thread(LoginStatusTask(listener))
            thread.start()
        } else {
            listener.onIsLogin(false)
        }
    }

    @Keep
    fun login(activity: Activity, listener: OnLoginListener, useFragment: Boolean = false) {
        if (lineApiClient != null) {
            val thread = Thread(LoginTask(activity, listener, useFragment))
            thread.start()
        } else {
            listener.onLogin(false)
        }
    }

    @Keep
    fun logout(listener: OnLogoutListener) {
        if (lineApiClient != null) {
            val thread = Thread(LogoutTask(listener))
            thread.start()
        } else {
            listener.onLogout(true)
        }
    }

    @Keep
    fun getAccessToken(listener: AccessTokenListener) {
        if (lineApiClient != null) {
            val thread = Thread(AccessTokenTask(listener))
            thread.start()
        } else {
            listener.onToken("")
        }
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE)
            return
        val result = LineLoginApi.getLoginResultFromIntent(data)
        val success: Boolean
        // Every code other than SUCCESS, listed or not, maps to false.
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                success = true
            }
            LineApiResponseCode.CANCEL,
            LineApiResponseCode.AUTHENTICATION_AGENT_ERROR,
            LineApiResponseCode.SERVER_ERROR,
            LineApiResponseCode.NETWORK_ERROR,
            LineApiResponseCode.INTERNAL_ERROR -> {
                success = false
            }
            else -> {
                success = false
            }
        }
        // Nothing is reported when no interactive login has set the listener.
        mOnLoginListener?.onLogin(success)
    }

    fun getProfile(listener: OnGetProfileListener) {
        if (lineApiClient != null) {
            val thread = Thread(ProfileTask(listener))
            thread.start()
        } else {
            listener.onGetProfile(LineProfile())
        }
    }
}
