package jp.valdefen.cup.line

import android.content.Intent
import jp.valdefen.cup.core.OnSnsLogin
import jp.valdefen.cup.core.SnsLoginFragment
import kotlin.jvm.internal.Ref

/**
 * On the fragment's ready call, starts the LINE login intent from the fragment.
 */
class StartLoginHandler(private val frag: Ref.ObjectRef<SnsLoginFragment?>, private val loginIntent: Intent) : OnSnsLogin {
    override fun login() {
        frag.element?.startActivityForResult(loginIntent, LineClient.REQUEST_CODE)
    }
}
