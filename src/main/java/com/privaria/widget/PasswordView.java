/*
 * Keeps the typed PIN in a StringBuilder capped at six characters; every edit path funnels through
 * changed(), which redraws the boxes and then notifies the listener. The view reports itself as a
 * text editor and supplies its own input connection, so the soft keyboard sends digits straight
 * into add() rather than into an EditText.
 */
package com.privaria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-box PIN entry. Digits come from the soft keyboard (opened by a tap while isClickEnble is
 * true), hardware keys or add(); Delete removes the last digit and Enter reports keyEnterPress.
 * With the cipher on (the default) each entered digit shows as a dot.
 */
public class PasswordView extends LinearLayout {
    private static final int LENGTH = 6;

    /** When false a tap does not open the keyboard (the owner fills the boxes itself). */
    public boolean isClickEnble = true;

    /**
     * One box per position; box i shows character i of mPassword, or nothing past its end.
     */
    private final TextView[] mBoxes = new TextView[LENGTH];
    private final StringBuilder mPassword = new StringBuilder();
    /**
     * Read on every refresh, so setCipherEnable redraws the current digits at once.
     */
    private boolean mCipher = true;
    private PasswordListener mListener;

    public interface PasswordListener {
        void passwordChange(String password);

        void passwordComplete();

        void keyEnterPress(String password, boolean isComplete);
    }

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setFocusableInTouchMode(true);
        float density = context.getResources().getDisplayMetrics().density;
        // Each box is 40 dp square with 4 dp margins; at density 2 that is 80 px plus 8 px on each
        // side.
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.BLACK);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            // The border is at least 1 px so it stays visible when density is below 1.
            bg.setStroke((int) Math.max(1, density), Color.GRAY);
            bg.setCornerRadius(4 * density);
            box.setBackground(bg);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(box, lp);
            mBoxes[i] = box;
        }
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    public String getPassword() {
        return mPassword.toString();
    }

    /** Appends the characters of text, as far as the six boxes go. */
    public void add(String text) {
        // Null, empty or a full PIN change nothing and send no callback.
        if (text == null || text.isEmpty() || mPassword.length() >= LENGTH) {
            return;
        }
        // Only what fits is kept: with "1234" entered, add("567") has room 2 and appends "56".
        int room = LENGTH - mPassword.length();
        mPassword.append(text.length() > room ? text.substring(0, room) : text);
        changed();
    }

    public void deleteAll() {
        // An empty PIN returns without a callback.
        if (mPassword.length() == 0) {
            return;
        }
        mPassword.setLength(0);
        changed();
    }

    /** true shows dots, false shows the digits. */
    public void setCipherEnable(boolean cipher) {
        mCipher = cipher;
        refresh();
    }

    private void deleteLast() {
        if (mPassword.length() > 0) {
            mPassword.setLength(mPassword.length() - 1);
            changed();
        }
    }

    private void enterPressed() {
        if (mListener != null) {
            // isComplete is true only when all six digits are present; Enter with a shorter PIN
            // still reaches the listener.
            mListener.keyEnterPress(getPassword(), mPassword.length() == LENGTH);
        }
    }

    private void changed() {
        refresh();
        if (mListener != null) {
            mListener.passwordChange(getPassword());
            // passwordComplete follows passwordChange whenever an edit leaves six digits; because
            // add() stops at a full PIN, it fires once per fill until a digit is removed.
            if (mPassword.length() == LENGTH) {
                mListener.passwordComplete();
            }
        }
    }

    private void refresh() {
        for (int i = 0; i < LENGTH; i++) {
            String text = "";
            if (i < mPassword.length()) {
                text = mCipher ? "\u25CF" : String.valueOf(mPassword.charAt(i));
            }
            mBoxes[i].setText(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting opens the keyboard, and only when taps are enabled; focus is
        // taken first so the keyboard attaches to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isClickEnble) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        super.onTouchEvent(event);
        // Always consumes the event so this view keeps receiving the gesture through ACTION_UP.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit key codes are consecutive, so KEYCODE_7 minus KEYCODE_0 is 7 and yields '7'.
            add(String.valueOf((char) ('0' + keyCode - KeyEvent.KEYCODE_0)));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLast();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            enterPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the input method this view accepts text, which is needed before
        // onCreateInputConnection is used.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Number pad with the password variation; IME_FLAG_NO_EXTRACT_UI keeps the full-screen
        // edit box away in landscape.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        final View view = this;
        return new BaseInputConnection(view, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Non-digits are dropped before adding: committed "1a2" adds "12".
                StringBuilder digits = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        digits.append(text.charAt(i));
                    }
                }
                add(digits.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // At least one digit goes even when the keyboard asks for zero characters; with
                // beforeLength 3, three are removed.
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    deleteLast();
                }
                return true;
            }

            @Override
            public boolean performEditorAction(int actionCode) {
                // Every editor action, including Done, is treated as Enter.
                enterPressed();
                return true;
            }
        };
    }
}
