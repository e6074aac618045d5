/*
 * Drops rapid repeat taps on a view. onClick times each click against the one before it and passes
 * the click to the subclass's onSingleClick only when at least intervalTime milliseconds have gone
 * by.
 */
package com.ed.happlyhome.eventListener;

import android.view.View;

public abstract class PreventRecurrentClickListener implements View.OnClickListener {
    private int intervalTime = 500;//点击时间间隔
    /**
     * Wall-clock time of the last click. It starts at 0, so the gap seen by the first click is far
     * above any normal interval and that click passes.
     */
    private long preTime;

    public PreventRecurrentClickListener(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public PreventRecurrentClickListener() {
    }

    private boolean isDoubleClick() {
        long curTime = System.currentTimeMillis();

        boolean isDoubleClick = (curTime - preTime) < intervalTime;

        // Every click updates preTime, including a dropped one. With a 500 ms interval, taps at 0,
        // 300 and 600 ms run only the first, because each later gap is 300 ms.
        this.preTime = curTime;

        return isDoubleClick;
    }


    @Override
    public void onClick(View v) {
        if(!isDoubleClick()) onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);

}
