/*
 * Runs a sign-in flow in a WebView laid over the activity's content and reports the outcome
 * through OnLoginListener. Either login overload ends in login(url, listener), which records the
 * start URL's host as returnHost and the listener, then creates a hidden WebView and loads the URL
 * on the UI thread. SiwaWebViewClient shows the view for Apple ID pages, hides it on returnHost
 * pages and hands any other host to an external app. The flow ends when page script calls
 * postMessage with the token, or through cancelSIWA on a back key or page error. Both paths
 * destroy the WebView and clear returnHost and the listener, so later events find no listener.
 */
package jp.valdefen.siwa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.Keep
import java.util.UUID

@Keep
class SiwaClient(@JvmField val mActivity: Activity) {
    @JvmField
    var mOnLoginListener: OnLoginListener? = null

    @JvmField
    var returnHost: String? = null

    companion object {
        const val TAG = "SiwaClient"

        /**
         * Codes passed to onLogin; only RESULT_SUCCESS comes with a non-empty token, all others
         * with "".
         */
        const val RESULT_SUCCESS = 0

        const val RESULT_CANCEL = 1

        const val RESULT_INVALID_ARGUMENT = 2

        const val RESULT_ERROR_LOGIN = 3

        const val RESULT_ERROR_UNKNOWN = 99

        const val RESULT_NOT_SUPPORTED_OS_VERSION = 5

        /**
         * Page script reaches JSInterface under this name, as siwainterface.postMessage(token).
         */
        const val JAVASCRIPT_INTERFACE_NAME = "siwainterface"

        const val APPLE_ID_DOMAIN = "appleid.apple.com"

        /**
         * A generated "guestUser" plus UUID id passes, since UUID text is hex digits and hyphens.
         */
        const val REGEX_USER_ID = "^[a-zA-Z0-9-]+\$"

        /**
         * Each label before a dot must be 2 to 62 characters, then a letters-only label and an
         * optional :port follow; "api.example.com:8443" passes, "a.com" and "localhost" fail.
         */
        const val REGEX_DOMAIN = "^([A-Za-z0-9][A-Za-z0-9-]{1,61}\\.)+[A-Za-z]+(:[0-9]+)?\$"

        const val REGEX_APP_ID = "^[a-zA-Z0-9-.]+\$"
    }

    @JvmField
    var mWebView: WebView? = null


    inner class SiwaWebViewClient : WebViewClient() {
        override fun shouldOverrideKeyEvent(
            view: WebView,
            event: KeyEvent
        ): Boolean {
            return onKeyEvent(event)
        }


        /**
         * Returns false to let the WebView load the URL itself, true when it has taken the URL
         * away from the WebView.
         */
        private fun handleUrl(view: WebView?, url: Uri?): Boolean {
            val host = url?.host

            if (host == APPLE_ID_DOMAIN) {
                showWebView(true)
                return false
            } else if (host == returnHost) {
                showWebView(false)
                return false
            }

            // それ以外のURLは外部アプリで開く
            try {
                // Without a view there is no context to start an app from, so the URL is dropped
                // but still reported as handled.
                val webView = view ?: return true
                // The WebView is built on the application context, and starting an activity from a
                // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                webView.context.startActivity(Intent(Intent.ACTION_VIEW, url).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }


        /**
         * The request form serves newer API levels, the string form below older ones; both route
         * through handleUrl.
         */
        override fun shouldOverrideUrlLoading(
            webView: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return handleUrl(webView, request?.url)
        }


        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            return handleUrl(view, Uri.parse(url))
        }


        /**
         * A page started by loadUrl does not pass through shouldOverrideUrlLoading, so the start
         * page's host is checked here; a returnHost page keeps the view hidden.
         */
        @Suppress("DEPRECATION")
        override fun onPageFinished(view: WebView?, url: String?) {
            val host = Uri.parse(url).host
            if (host == returnHost) {
                showWebView(false)
            } else if (host == APPLE_ID_DOMAIN) {
                showWebView(true)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            Log.e(TAG, "onReceivedError:error:$error")
            // A page's failed image or script leaves the login running; a failed page ends it
            // with RESULT_ERROR_LOGIN.
            if (request?.isForMainFrame == false) return
            cancelSIWA(RESULT_ERROR_LOGIN)
        }


        /**
         * The older form has no main-frame flag, so any error ends the login.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            Log.e(TAG, "onReceivedError:errorCode:$errorCode")
            cancelSIWA(RESULT_ERROR_LOGIN)
        }

    }

    inner class JSInterface {
        @Suppress("UNUSED")
        @JavascriptInterface
        @Keep
        fun postMessage(data: String) {
            // Runs on the WebView's JavaScript thread, so the teardown below is queued to the UI
            // thread while the listener is called right here.
            returnHost = null
            mActivity.runOnUiThread {
                if (mWebView?.parent != null) {
                    (mWebView?.parent as ViewGroup).removeView(mWebView)
                }
                mWebView?.stopLoading()
                mWebView?.visibility = View.GONE
                mWebView?.destroy()
                mWebView = null
            }
            if (mOnLoginListener != null) {
                mOnLoginListener?.onLogin(
                    if (data.isEmpty()) RESULT_ERROR_LOGIN else RESULT_SUCCESS,
                    data
                )
            }
            mOnLoginListener = null
        }
    }

    /**
     * WebView作成
     */
    private fun createWebView() {
        mActivity.runOnUiThread {
            // Built on the application context, which is why handleUrl adds
            // FLAG_ACTIVITY_NEW_TASK.
            mWebView = WebView(mActivity.applicationContext)
            mWebView?.apply out@{
                // Stays hidden until a page from the Apple ID domain shows it.
                visibility = View.GONE
                isFocusableInTouchMode = true
                settings.javaScriptEnabled = true
                addJavascriptInterface(
                    JSInterface(),
                    JAVASCRIPT_INTERFACE_NAME
                )
                // Routes the back key to onKeyEvent, as shouldOverrideKeyEvent does.
                setOnKeyListener { _, _, keyEvent -> onKeyEvent(keyEvent) }
                // The first child of the content view must be a ViewGroup or the cast throws; the
                // WebView fills it.
                webViewClient = SiwaWebViewClient()
                (mActivity.findViewById<View>(android.R.id.content) as ViewGroup).apply {
                    ((getChildAt(0)) as ViewGroup).addView(
                        this@out,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.NO_GRAVITY
                        )
                    )
                }
            }
        }
    }

    /**
     * webviewの表示/非表示切替
     * @param b
     */
    private fun showWebView(b: Boolean) {
        mActivity.runOnUiThread {
            if (b) {
                mWebView?.visibility = View.VISIBLE
                mWebView?.requestFocus()
                // Moves the WebView above its siblings in that parent so it covers the app's
                // views.
                mWebView?.bringToFront()
            } else {
                mWebView?.visibility = View.GONE
            }
        }
    }

    /**
     * ログイン開始
     * @param appId アプリ識別用のID appleIDでの認証に利用
     * @param domain siwa接続用のDomain
     * @param userId 自動採番で定型文とuuidによるIDも生成
     * @param listener ログイン情報通知用のインターフェース
     */
    @Keep
    fun login(
        appId: String?,
        domain: String?,
        userId: String?,
        listener: OnLoginListener?
    ) {
        var checkUserId = userId
        if (checkUserId.isNullOrEmpty()) {
            // A missing id becomes "guestUser" plus a random UUID, so each such call uses a new
            // id.
            checkUserId = "guestUser" + UUID.randomUUID().toString()
        }
        if (appId.isNullOrEmpty() || domain.isNullOrEmpty()) {
            listener?.onLogin(RESULT_INVALID_ARGUMENT, "")
            return
        }
        // The anchored patterns make containsMatchIn a whole-string check.
        if (!isMatch(appId, REGEX_APP_ID) || !isMatch(domain, REGEX_DOMAIN) || !isMatch(
                checkUserId,
                REGEX_USER_ID
            )
        ) {
            listener?.onLogin(RESULT_INVALID_ARGUMENT, "")
            return
        }

        login("https://$domain/app/v1/$appId/login/$checkUserId?t=${System.currentTimeMillis()}", listener)
    }

    /**
     * 文字列が正規表現に一致する部分を含むか判定
     * @param str
     * @param ptn
     */
    private fun isMatch(str: String?, ptn: String): Boolean {
        return str != null && Regex(ptn).containsMatchIn(str)
    }

    /**
     * ログイン開始
     * @param url gameserverで発行されたSIWA開始画面アドレス
     * @param listener ログイン情報通知用のインターフェース
     */
    @Keep
    fun login(url: String, listener: OnLoginListener?) {
        //siwaはapiLevel（VER）19以上が対象
        // start SIWA(sign in with apple)
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
        ) {
            listener?.onLogin(RESULT_NOT_SUPPORTED_OS_VERSION, "")
            return
        }

        val parse = Uri.parse(url)

        // Pages on the start URL's host count as the return side and hide the WebView.
        returnHost = parse.host
        mOnLoginListener = listener
        mActivity.runOnUiThread {
            // On the UI thread createWebView's inner runOnUiThread runs at once, so mWebView is
            // set by the check below.
            createWebView()
            if (mWebView != null) {
                mWebView?.loadUrl(url)
            } else {
                cancelSIWA(RESULT_ERROR_UNKNOWN)
            }
        }
    }


    /** Button Back  */
    private fun onKeyEvent(event: KeyEvent?): Boolean {
        // A back press can arrive as both down and up; the first call clears mOnLoginListener, so
        // one RESULT_CANCEL is sent.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            cancelSIWA(RESULT_CANCEL)
        }
        // Returns true for every key, so the WebView itself receives no key events.
        return true
    }

    /**
     * Ends the flow with the given code and an empty token, tearing down the WebView the same way
     * postMessage does.
     */
    private fun cancelSIWA(result: Int) {
        returnHost = null
        mActivity.runOnUiThread {
            if (mWebView?.parent != null) {
                (mWebView?.parent as ViewGroup).removeView(mWebView)
            }
            mWebView?.stopLoading()
            mWebView?.visibility = View.GONE
            mWebView?.destroy()
            mWebView = null
        }
        mOnLoginListener?.onLogin(result, "")
        mOnLoginListener = null
    }
}
