/*
 * Walks a TimePicker's view tree and recolors each NumberPicker. The visible EditText gets the
 * text color, and through reflection the wheel paint gets the text color and the divider gets the
 * divider color.
 */
package com.ed.happlyhome.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.ed.happlyhome.R;

import java.lang.reflect.Field;

/**
 * @Detail：TimePicker 滚轮的文字与分隔线换成应用的颜色
 */
public class TimePickerUtils {

    public static void setTimepickerTextColour(Context context, TimePicker timePicker) {
        if (timePicker == null) {
            return;
        }
        tint(timePicker, ContextCompat.getColor(context, R.color.main_text_color),
                ContextCompat.getColor(context, R.color.line_color));
    }

    private static void tint(ViewGroup group, int textColor, int dividerColor) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                NumberPicker picker = (NumberPicker) child;
                // Only direct EditText children are changed here. The other numbers on the wheel
                // are drawn with the picker's own Paint, which is set below.
                for (int j = 0; j < picker.getChildCount(); j++) {
                    if (picker.getChildAt(j) instanceof EditText) {
                        ((EditText) picker.getChildAt(j)).setTextColor(textColor);
                    }
                }
                try {
                    // 滚轮上未选中数字的画笔与分隔线没有公开接口
                    Field paint = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                    paint.setAccessible(true);
                    ((android.graphics.Paint) paint.get(picker)).setColor(textColor);
                    Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
                    divider.setAccessible(true);
                    divider.set(picker, new ColorDrawable(dividerColor));
                } catch (Exception e) {
                    // 该系统版本没有这些字段, 保持默认样式
                }
                // Redraws so the new paint and divider show at once.
                picker.invalidate();
            } else if (child instanceof ViewGroup) {
                // NumberPickers sit inside nested layouts, so the method recurses to any depth.
                tint((ViewGroup) child, textColor, dividerColor);
            }
        }
    }
}
