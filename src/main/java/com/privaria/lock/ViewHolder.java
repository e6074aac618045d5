/*
 * Holds the finger TextView looked up from a row view so callers can reuse it.
 */
package com.privaria.lock;

import android.view.View;
import android.widget.TextView;

import com.ed.happlyhome.R;

class ViewHolder {
    public TextView finger;

    public ViewHolder(View v) {
        finger = (TextView) v.findViewById(R.id.finger);
    }
}
