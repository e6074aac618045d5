// Stand-in for the LINE SDK's LineLoginResult (not served by any registry): a response code and
// error data, as the app's result handler reads them.
package com.linecorp.linesdk.auth;

public class LineLoginResult {
    /** Codes the app switches on. */
    public enum ResponseCode { SUCCESS, CANCEL }

    private final ResponseCode responseCode;
    private final String errorData;

    LineLoginResult(ResponseCode responseCode, String errorData) {
        this.responseCode = responseCode;
        this.errorData = errorData;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public String getErrorData() {
        return errorData;
    }
}
