package com.privaria.calendarview.listener;

import android.view.View;

import com.privaria.calendarview.bean.DateBean;

/** A day cell was tapped. */
public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
