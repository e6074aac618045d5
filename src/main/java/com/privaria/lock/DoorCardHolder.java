/*
 * Holds the card TextView that DoorCardAdapter reuses for a recycled row.
 */
package com.privaria.lock;

import android.widget.TextView;

class DoorCardHolder {
	public TextView finger;
}
