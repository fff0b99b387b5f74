/*
 * Stand-in for the LINE SDK's login (sign-in services are not rebuilt here). The login intent
 * starts LINE's login activity, which answers with the outcome's response code name in the extra
 * EXTRA_RESULT of its result data (no data: cancelled). SUCCESS signs the account in.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineSession;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_RESULT = "authentication_result";

    private static Intent loginIntent(String channelId, LineAuthenticationParams params, boolean lineAppAuth) {
        ArrayList<String> scopes = new ArrayList<String>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN).putExtra("channelId", channelId)
                .putStringArrayListExtra("scopes", scopes).putExtra("lineAppAuth", lineAppAuth);
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return loginIntent(channelId, params, true);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return loginIntent(channelId, params, false);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_RESULT) == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL);
        }
        LineApiResponseCode code;
        try {
            code = LineApiResponseCode.valueOf(data.getStringExtra(EXTRA_RESULT));
        } catch (IllegalArgumentException e) {
            code = LineApiResponseCode.INTERNAL_ERROR;
        }
        if (code == LineApiResponseCode.SUCCESS) {
            LineSession.signIn();
        }
        return new LineLoginResult(code);
    }
}
