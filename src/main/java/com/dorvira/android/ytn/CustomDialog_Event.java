/*
 * Title-less dialog whose constructor inflates the event layout and finds its close, image and
 * video buttons, attaching no click listeners; the package-visible fields let other code wire
 * them.
 */
package com.dorvira.android.ytn;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageButton;

class CustomDialog_Event extends Dialog {
	
	ImageButton closeEvent = null;
	ImageButton loadImage = null;
	ImageButton loadVideo = null;

	public CustomDialog_Event(Context context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_event);
		
		closeEvent = (ImageButton) findViewById(R.id._close_event);
		loadImage = (ImageButton) findViewById(R.id._loadimage);
		loadVideo = (ImageButton) findViewById(R.id._loadvideo);
	}
}
