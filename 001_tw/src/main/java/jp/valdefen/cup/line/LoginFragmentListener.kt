/*
 * Forwards an activity result received by the LINE login fragment to LineClient, then detaches
 * that fragment from the activity of the login task.
 */
package jp.valdefen.cup.line

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import jp.valdefen.cup.core.OnActivityResultListener
import jp.valdefen.cup.core.SnsLoginFragment
import kotlin.jvm.internal.Ref

/**
 * Hands the fragment's activity result to the client, then removes the fragment.
 */
class LoginFragmentListener(
    private val client: LineClient,
    private val frag: Ref.ObjectRef<SnsLoginFragment?>,
    private val task: LineClient.LoginTask
) : OnActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        client.onActivityResult(requestCode, resultCode, data)
        // frag is read when the result arrives, not at construction, so the Ref must be filled by
        // then; if it is still null, only the client hears the result and nothing is removed.
        frag.element?.removeFragment(LineClient.getActivity(task) as FragmentActivity, "CupLineClient")
    }
}
