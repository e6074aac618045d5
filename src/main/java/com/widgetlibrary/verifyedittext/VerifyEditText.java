/*
 * Numeric, centred edit field whose length is capped at an input count. Once the text reaches
 * exactly that many characters, the registered listener receives the whole text.
 */
package com.widgetlibrary.verifyedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Field for a numeric verification code of a set number of digits (default 4); when the last
 * digit is typed the listener gets the whole code.
 */
public class VerifyEditText extends EditText {

    public interface inputCompleteListener {
        void inputComplete(VerifyEditText et, String code);
    }

    private int mCount;
    private inputCompleteListener mListener;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
        // The default code length is 4. Callers may change it later with setInputCount.
        setInputCount(4);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires every time the length becomes equal to mCount. Deleting and retyping
                // the last digit fires it again, and so does a programmatic setText of a full
                // code.
                if (s.length() == mCount && mListener != null) {
                    mListener.inputComplete(VerifyEditText.this, s.toString());
                }
            }
        });
    }

    public void setInputCount(int count) {
        mCount = count;
        // The length filter stops typing past the count, so the length never skips over mCount.
        // setFilters replaces any filters already set on the field.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }

    public void setInputCompleteListener(inputCompleteListener listener) {
        mListener = listener;
    }
}
