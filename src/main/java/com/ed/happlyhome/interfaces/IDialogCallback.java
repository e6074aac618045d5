package com.ed.happlyhome.interfaces;

import android.app.Dialog;

public interface IDialogCallback {
    /**
     * 对话框取消
     * @param dialog dialog
     */
    void onDismiss(Dialog dialog);

    /**
     * 对话框确定
     * @param dialog dialog
     */
    void onOk(Dialog dialog);
}
