// Stand-in for the LINE SDK's LineApiResponse (not served by any registry). No LINE service is
// reached here: a response carries no data.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R responseData;

    public LineApiResponse(R responseData) {
        this.responseData = responseData;
    }

    public R getResponseData() {
        return responseData;
    }
}
