/*
 * Callback that reports whether a login attempt succeeded as one boolean.
 */
package jp.valdefen.cup.core

import androidx.annotation.Keep

@Keep
interface OnLoginListener {
    @Keep
    fun onLogin(isSuccess: Boolean)
}
