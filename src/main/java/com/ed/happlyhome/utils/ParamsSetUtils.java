/*
 * Replaces a RelativeLayout's layout params with new ones that fill the parent, carry the given
 * margins and align to the parent's right edge.
 */
package com.ed.happlyhome.utils;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ParamsSetUtils {
    /**
     * 设置margin属性
     *
     * @param r1
     * @param left
     * @param top
     * @param right
     * @param bottom
     */

    public static void setRelativeLayoutMargin(RelativeLayout r1, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        marginLayoutParams.setMargins(left, top, right, bottom);
        // Building from MarginLayoutParams keeps the margins; any rules or size set earlier on r1
        // are lost because a new object replaces them.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r1.setLayoutParams(layoutParams);
    }
}
