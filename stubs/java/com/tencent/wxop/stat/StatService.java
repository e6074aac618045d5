// Stand-in for the WeChat statistics SDK's StatService (not served by any registry): events are
// only written to the log, nothing is sent.
package com.tencent.wxop.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private StatService() {
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.v("StatService", "event " + event + " " + properties);
    }
}
