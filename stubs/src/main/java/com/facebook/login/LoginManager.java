/*
 * Stand-in for the Facebook SDK's login manager (sign-in services are not rebuilt here). A login
 * starts the login activity for result, as the real one does; RESULT_OK logs in and makes the
 * current access token, anything else is a cancel. A logout forgets the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    AccessToken token = new AccessToken();
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    private static Intent loginIntent(Collection<String> permissions) {
        return new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
