/*
 * Callback that reports whether initialization succeeded as one boolean.
 */
package jp.valdefen.cup.core

import androidx.annotation.Keep

@Keep
interface OnInitializeListener {
    @Keep
    fun onInitialize(isSuccess: Boolean)
}
