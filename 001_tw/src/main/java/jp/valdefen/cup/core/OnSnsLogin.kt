package jp.valdefen.cup.core

import androidx.annotation.Keep

/**
 * Starts an SNS login from SnsLoginFragment once it is attached.
 */
@Keep
interface OnSnsLogin {
    @Keep
    fun login()
}
