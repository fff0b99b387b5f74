package jp.valdefen.cup.line;

import androidx.annotation.Keep;

@Keep
public interface OnGetProfileListener {
    void onGetProfile(LineClient.LineProfile result);
}
