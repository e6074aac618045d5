/*
 * Runnable that mirrors BackgroundReport: when activityCb is set and the shared flag says
 * background, it logs, sends "onForeground_WX" with the callback's context, then sets the flag.
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.wxop.stat.StatService;

class ForegroundReport
  implements Runnable
{
  final WXApiImplV10.ActivityLifecycleCb lifecycleCb;

  ForegroundReport(WXApiImplV10.ActivityLifecycleCb lifecycleCb)
  {
    this.lifecycleCb = lifecycleCb;
  }

  public void run()
  {
    if ((WXApiImplV10.activityCb != null) && (!this.lifecycleCb.isForeground))
    {
      Log.v("MicroMsg.SDK.WXApiImplV10.ActivityLifecycleCb", "WXStat trigger onForeground");
      StatService.trackCustomKVEvent(this.lifecycleCb.context, "onForeground_WX", null);
      // Setting the flag here suppresses duplicate foreground events until BackgroundReport clears
      // it.
      this.lifecycleCb.isForeground = true;
    }
  }
}
