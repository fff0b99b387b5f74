/*
 * A view-less fragment that an activity attaches by tag so it can catch activity results and start
 * a login step when it attaches. findFragment reuses an instance already registered under a tag,
 * addFragment registers one, and removeFragment takes it out again. The login hook must be set
 * before the fragment attaches, because onAttach checks for it only then.
 */
package jp.valdefen.cup.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

@Keep
class SnsLoginFragment : Fragment() {
    @Keep
    private var mOnActivityResultListener: OnActivityResultListener? = null

    @Keep
    private var mOnSnsLogin: OnSnsLogin? = null

    companion object {
        private const val TAG = "SnsLoginFragment"

        @Throws(Exception::class)
        @Keep
        fun findFragment(_activity: Activity, fragmentTAG: String): SnsLoginFragment? {
            if (_activity !is FragmentActivity) {
                throw Exception("_activity is not a instance of FragmentActivity");
            }
            val fm = _activity.supportFragmentManager
            val fragment = fm.findFragmentByTag(fragmentTAG)

            if (fragment != null) {
                if (fragment is SnsLoginFragment) {
                    return fragment
                } else {
                    throw Exception("The fragment is not a instance of SnsLoginFragment.");
                }
            }
            return null;
        }
    }

    /**
     * Adds the fragment with no container, so it has no view; commit is asynchronous, so onAttach
     * and the login call run later, not inside this method.
     */
    @Keep
    fun addFragment(activity: FragmentActivity, fragmentTAG: String) {
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(this, fragmentTAG)
        ft.commit()
    }

    /**
     * The login hook runs on each attach, but only if it was set beforehand.
     */
    override fun onAttach(context: Context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context)
        if (mOnSnsLogin != null) {
            mOnSnsLogin!!.login()
        }
    }

    /**
     * Removes whatever fragment holds the tag, even if it is not this instance; if this fragment
     * is detached, its manager is null and nothing is removed.
     */
    @Keep
    fun removeFragment(activity: FragmentActivity, fragmentTAG: String) {
        val fm = activity.supportFragmentManager
        var fragment = fm.findFragmentByTag(fragmentTAG)

        if (fragment != null) {
            // Removal goes through this fragment's own manager
            fragmentManager?.let {
                val ft = it.beginTransaction()
                ft.remove(fragment)
                ft.commit()
            }
        }
    }

    /**
     * Forwards the result first and then logs it; without a listener, the result is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener!!.onActivityResult(requestCode, resultCode, data)
        }
        Log.d(TAG, "onActivityResult:$requestCode:$resultCode:$data")
    }

    fun getMOnActivityResultListener(): OnActivityResultListener? {
        return mOnActivityResultListener
    }

    fun setMOnActivityResultListener(onActivityResultListener: OnActivityResultListener?) {
        this.mOnActivityResultListener = onActivityResultListener
    }

    fun getMOnSnsLogin(): OnSnsLogin? {
        return mOnSnsLogin
    }

    fun setMOnSnsLogin(mOnSnsLogin: OnSnsLogin?) {
        this.mOnSnsLogin = mOnSnsLogin
    }
}
