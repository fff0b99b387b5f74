/* Stand-in for the LINE SDK (sign-in services are not rebuilt here). */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {
    LineApiResponse<LineAccessToken> getCurrentAccessToken();

    LineApiResponse<LineAccessToken> verifyToken();

    LineApiResponse<LineAccessToken> refreshAccessToken();

    LineApiResponse<?> logout();

    LineApiResponse<LineProfile> getProfile();
}
