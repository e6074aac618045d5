/*
 * Passes a key press, with its code and full event, to the registered handler.
 */
package com.ed.happlyhome.interfaces;

import android.view.KeyEvent;

public interface DialogOnKeyDownListener {
    void onKeyDownListener(int keyCode, KeyEvent event);
}
