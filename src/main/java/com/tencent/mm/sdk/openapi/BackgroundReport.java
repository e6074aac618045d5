/*
 * Runnable that records one background transition: if the static activityCb is set and the
 * callback is flagged foreground, it logs, sends an "onBackground_WX" stat event, and clears the
 * flag.
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.wxop.stat.StatService;

class BackgroundReport
  implements Runnable
{
  final WXApiImplV10.ActivityLifecycleCb lifecycleCb;

  BackgroundReport(WXApiImplV10.ActivityLifecycleCb lifecycleCb)
  {
    this.lifecycleCb = lifecycleCb;
  }

  public void run()
  {
    if ((WXApiImplV10.activityCb != null) && (this.lifecycleCb.isForeground))
    {
      Log.v("MicroMsg.SDK.WXApiImplV10.ActivityLifecycleCb", "WXStat trigger onBackground");
      StatService.trackCustomKVEvent(this.lifecycleCb.context, "onBackground_WX", null);
      // Clearing the flag makes repeated runs no-ops until ForegroundReport sets it again.
      this.lifecycleCb.isForeground = false;
    }
  }
}
