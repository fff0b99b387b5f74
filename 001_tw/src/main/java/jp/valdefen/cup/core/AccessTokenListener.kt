package jp.valdefen.cup.core

import androidx.annotation.Keep

/**
 * Receives an SNS access token; an empty string when there is none.
 */
@Keep
interface AccessTokenListener {
    @Keep
    fun onToken(token: String)
}
