/*
 * Turns an Enter key-down on any view into one onDoneClick call and consumes that event; the
 * matching key-up and all other keys pass through unhandled.
 */
package com.dornelix.sdk.app.utils;

import android.view.KeyEvent;
import android.view.View;

public abstract class DoneClickListener implements View.OnKeyListener  {

	public abstract void onDoneClick(View v);

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
    		onDoneClick(v);
    		handled = true;
    	}
		return handled;
	}

}
