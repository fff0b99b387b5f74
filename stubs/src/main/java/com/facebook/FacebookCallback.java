/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
