package com.widgetlibrary.pulltorefresh.library.sideslip;

import android.content.Context;

/**
 * One button of a swipe menu: background and image resources, text with colour and size (sp),
 * width and height in px (0 height fills the row).
 */
public class SwipeMenuItem {

    final Context context;
    int background;
    int image;
    String text;
    int textColor;
    int textSize;
    int width;
    int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundDrawable(int resId) {
        background = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        image = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int sp) {
        textSize = sp;
        return this;
    }

    public SwipeMenuItem setWidth(int px) {
        width = px;
        return this;
    }

    public SwipeMenuItem setHeight(int px) {
        height = px;
        return this;
    }
}
