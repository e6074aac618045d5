/*
 * Converts dp to pixels, reads the screen size and status bar height, and makes the status bar
 * translucent while moving a title view below it. All three public status-bar methods go through
 * immerse and differ only in whether a fixed height is passed.
 */
package com.ed.happlyhome.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * @Detail：屏幕尺寸与沉浸式状态栏
 */
public class ScreenUtils {

    /**
     * dp 转 px (四舍五入)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Fills in the default display's metrics. Without a WindowManager it falls back to the
            // resource metrics.
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }

    /**
     * 状态栏高度(px), 取系统的 status_bar_height
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system has no such dimension.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 透明状态栏, 标题栏下移一个状态栏高度 (布局里的高度加上状态栏高度)
     */
    public static void setStatusBar(Activity activity, View titleView) {
        immerse(activity, titleView, -1);
    }

    /**
     * 透明状态栏, 标题栏高度设为 height + 状态栏高度
     */
    public static void setStatusBar(Activity activity, View titleView, int height) {
        immerse(activity, titleView, height);
    }

    /**
     * 同 setStatusBar(Activity, View)
     */
    public static void setLayoutHigth(Activity activity, View titleView) {
        immerse(activity, titleView, -1);
    }

    private static void immerse(Activity activity, View titleView, int height) {
        // A translucent status bar needs API 19, so below that nothing changes.
        if (activity == null || titleView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBar = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        if (lp != null) {
            // A negative height keeps the layout height. That height only grows when it is a fixed
            // positive size, because MATCH_PARENT and WRAP_CONTENT are negative constants. For
            // example, 48px with a 24px bar becomes 72px.
            if (height >= 0) {
                lp.height = height + statusBar;
            } else if (lp.height > 0) {
                lp.height += statusBar;
            }
            titleView.setLayoutParams(lp);
        }
        // Top padding grows by the bar height so the content sits below the bar. Calling this
        // twice on the same view adds the bar twice.
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + statusBar,
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }
}
