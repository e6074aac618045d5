// Stand-in for the com.zcw ToggleButton widget (not served by any registry), built on the framework
// Switch: an on/off state that flips on tap and an OnToggleChanged listener told of each change.
package com.zcw.togglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class ToggleButton extends Switch {
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleChanged(final OnToggleChanged listener) {
        setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                listener.onToggle(isChecked);
            }
        });
    }
}
