// Stand-in for the LINE SDK's LineApiClient (not served by any registry). There is no LINE sign-in
// in this build, so the profile call returns a response without a profile.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public class LineApiClient {
    LineApiClient() {
    }

    public LineApiResponse<LineProfile> getProfile() {
        return new LineApiResponse<LineProfile>(null);
    }
}
