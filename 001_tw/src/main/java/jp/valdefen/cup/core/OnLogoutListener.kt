/*
 * Callback that reports whether a logout attempt succeeded as one boolean.
 */
package jp.valdefen.cup.core

import androidx.annotation.Keep

@Keep
interface OnLogoutListener {
    @Keep
    fun onLogout(isSuccess: Boolean)
}
