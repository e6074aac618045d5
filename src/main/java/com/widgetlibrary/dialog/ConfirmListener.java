package com.widgetlibrary.dialog;

/**
 * Answer of a confirm dialog: 1 when the user confirmed, 0 when cancelled.
 */
public interface ConfirmListener {
    void isConfirm(int status);
}
