package com.privaria.widget.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs, built with CustomDialog.Builder as with AlertDialog.Builder. Without a
 * theme the light device-default alert theme is used; a theme may be a style resource or one of
 * the AlertDialog.THEME_* constants.
 */
public class CustomDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
