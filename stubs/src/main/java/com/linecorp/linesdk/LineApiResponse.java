/* Stand-in for the LINE SDK (sign-in services are not rebuilt here). */
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public static <R> LineApiResponse<R> createAsSuccess(R responseData) {
        return new LineApiResponse<R>(LineApiResponseCode.SUCCESS, responseData);
    }

    /**
     * The LINE SDK's version also takes a LineApiError; this stub keeps no error data.
     */
    public static <R> LineApiResponse<R> createAsError(LineApiResponseCode responseCode) {
        return new LineApiResponse<R>(responseCode, null);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public R getResponseData() {
        if (responseData == null) {
            throw new IllegalStateException("response data is not available: " + responseCode);
        }
        return responseData;
    }
}
