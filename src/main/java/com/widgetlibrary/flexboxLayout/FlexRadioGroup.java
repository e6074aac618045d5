package com.widgetlibrary.flexboxLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.flexbox.FlexboxLayout;

/**
 * FlexboxLayout that acts as a radio group for the buttons added to it: checking one unchecks
 * the one checked before, and the listener gets the checked button's id.
 */
public class FlexRadioGroup extends FlexboxLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private boolean mUpdating;
    private OnCheckedChangeListener mListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (mUpdating || !isChecked) {
                return;
            }
            mUpdating = true;
            if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                View previous = findViewById(mCheckedId);
                if (previous instanceof CompoundButton) {
                    ((CompoundButton) previous).setChecked(false);
                }
            }
            mUpdating = false;
            mCheckedId = button.getId();
            if (mListener != null) {
                mListener.onCheckedChanged(mCheckedId);
            }
        }
    };

    public FlexRadioGroup(Context context) {
        super(context);
    }

    public FlexRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) child;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                if (mCheckedId != View.NO_ID) {
                    View previous = findViewById(mCheckedId);
                    if (previous instanceof CompoundButton) {
                        ((CompoundButton) previous).setChecked(false);
                    }
                }
                mCheckedId = button.getId();
            }
            button.setOnCheckedChangeListener(mChildListener);
        }
        super.addView(child, index, params);
    }
}
