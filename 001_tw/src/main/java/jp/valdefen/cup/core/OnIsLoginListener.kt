/*
 * Callback that reports whether a user is logged in as one boolean.
 */
package jp.valdefen.cup.core

import androidx.annotation.Keep

@Keep
interface OnIsLoginListener {
    @Keep
    fun onIsLogin(isLogin: Boolean);
}
