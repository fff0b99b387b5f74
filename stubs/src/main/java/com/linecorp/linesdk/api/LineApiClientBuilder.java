/*
 * Stand-in for the LINE SDK (sign-in services are not rebuilt here): a client whose calls answer
 * from the account signed in on this device (LineSession); with none, they fail.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineSession;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        this.channelId = channelId;
    }

    private static <R> LineApiResponse<R> answer(R data) {
        return data == null ? LineApiResponse.<R>createAsError(LineApiResponseCode.SERVER_ERROR)
                : LineApiResponse.createAsSuccess(data);
    }

    public LineApiClient build() {
        // All calls answer from LineSession on this device and never reach LINE's servers, whereas
        // the real client verifies, refreshes and revokes tokens over the network.
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                return answer(LineSession.getToken());
            }

            @Override
            public LineApiResponse<LineAccessToken> verifyToken() {
                return answer(LineSession.getToken());
            }

            @Override
            public LineApiResponse<LineAccessToken> refreshAccessToken() {
                if (LineSession.getToken() != null) {
                    LineSession.renew();
                }
                return answer(LineSession.getToken());
            }

            @Override
            public LineApiResponse<?> logout() {
                LineApiResponse<LineAccessToken> current = answer(LineSession.getToken());
                LineSession.signOut();
                return current;
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                return answer(LineSession.getProfile());
            }
        };
    }
}
