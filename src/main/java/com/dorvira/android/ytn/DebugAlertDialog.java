/*
 * Shows an exception dialog whose text view toggles between a short message and a detailed call
 * stack. The constructor only stores the context and both strings. showDialog resolves the layout
 * and view ids by name, inflates the layout, wires both buttons to this object and shows the
 * dialog. onClick then either cancels the dialog or flips isViewCallStack and swaps the text and
 * button label to match.
 */
package com.dorvira.android.ytn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class DebugAlertDialog implements View.OnClickListener { 
	private AlertDialog dialog = null;

	// variables for UI
	private Context context ;
	private TextView viewMessage = null;
	private Button btnClose = null;
	private Button btnCallStack = null;
	private boolean isViewCallStack = false;
	private String msg, detailMsg;

	public DebugAlertDialog(Context context, String msg, String detailMsg) {
		this.msg = msg;
		this.detailMsg = detailMsg;
		this.context = context;
	}
	
	public void showDialog(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle("Exception!!");
			
	        // Ids are resolved by name from the application's resources at run time instead of
	        // through R; an unknown name yields 0, and the failure that follows is caught and
	        // logged below.
	        String pName = this.context.getApplicationContext().getPackageName();
	        Resources resource = this.context.getApplicationContext().getResources();
	        int layoutId = resource.getIdentifier("layout_debug_helper", "layout", pName);         
	        int viewId    = resource.getIdentifier("id_debug_message", "id", pName);
	        int btnCloseId = resource.getIdentifier("id_debug_close", "id", pName); 
	        int btnCallStackId = resource.getIdentifier("id_debug_callstack", "id", pName); 
	        
        	LayoutInflater inflater= LayoutInflater.from(context);
            View contentView= inflater.inflate(layoutId, null);
            viewMessage = (TextView)contentView.findViewById(viewId);
            btnClose  = (Button)contentView.findViewById(btnCloseId);
            btnCallStack  = (Button)contentView.findViewById(btnCallStackId);
            
			btnClose.setOnClickListener(this);
			btnCallStack.setOnClickListener(this);
			viewMessage.setText(this.msg);
			btnCallStack.setText("show callstack");
			viewMessage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            builder.setView(contentView);
			dialog = builder.show();
		} catch (Exception e) {
			Log.e("DebugAlertDialog","Exception", e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Both checks compare against views found in showDialog, so a click before showDialog
			// succeeded matches neither and does nothing.
			if(v.equals(btnClose)){
				dialog.cancel();
			}
			if(v.equals(btnCallStack)){
				// Each press flips the view: the first shows detailMsg with the label "show
				// error", the second returns to msg and "show callstack".
				this.isViewCallStack = !this.isViewCallStack;
				
				if(this.isViewCallStack){
					viewMessage.setText(detailMsg);
					btnCallStack.setText("show error");
				}else {
					viewMessage.setText(msg);
					btnCallStack.setText("show callstack");
				}
			}
		} catch (Exception e) {
			Log.e("DebugAlertDialog", "Exception", e);
		}
	}
}
