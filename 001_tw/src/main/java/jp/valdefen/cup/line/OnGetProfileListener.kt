package jp.valdefen.cup.line

import androidx.annotation.Keep

/**
 * Gets a blank LineProfile when the client has no API client or the profile request fails or throws.
 */
@Keep
interface OnGetProfileListener {
    fun onGetProfile(profile: LineClient.LineProfile)
}
