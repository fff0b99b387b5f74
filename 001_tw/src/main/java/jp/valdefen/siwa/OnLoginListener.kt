/*
 * Declares the callback that receives a sign-in result code and token.
 */
package jp.valdefen.siwa

import androidx.annotation.Keep

@Keep
interface OnLoginListener {
    @Keep
    fun onLogin(result: Int, id_token: String)
}
