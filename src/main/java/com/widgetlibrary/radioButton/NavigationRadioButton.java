package com.widgetlibrary.radioButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton used for the app's choice rows (sex, feedback type); styled by its layout.
 */
public class NavigationRadioButton extends RadioButton {

    public NavigationRadioButton(Context context) {
        super(context);
    }

    public NavigationRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
