/*
 * Callback that receives forwarded activity results; @Keep keeps it from being removed by code
 * shrinking.
 */
package jp.valdefen.cup.core

import android.content.Intent

import androidx.annotation.Keep

@Keep
interface OnActivityResultListener {

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?);

}
