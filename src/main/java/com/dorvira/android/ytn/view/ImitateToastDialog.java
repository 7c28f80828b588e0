/*
 * Wraps a CustomDialog so that callers construct it, optionally chain the setters for listeners,
 * button captions and button order, and then call showDialog. showDialog reads the stored fields
 * to pick the buttons for the chosen DialogType, and builds and shows the dialog. This object
 * registers itself as the click and dismiss listener and forwards each event to the caller's
 * listener, if one was set. A Dialog_Toast dialog has no buttons and is dismissed by a posted
 * runnable after interval milliseconds.
 */
package com.dorvira.android.ytn.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

public class ImitateToastDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	public enum DialogType {
		Dialog_Ok, Dialog_OkCancel, Dialog_YesNo, Dialog_Toast,
	}
	
	/**
	 * Delay in milliseconds before a Dialog_Toast dialog is dismissed. Only the first constructor
	 * changes it; it is not read for the other types.
	 */
	private int interval = 3000;
	private String title = "";
	private String message = "";
	
	private Context context = null;
	private CustomDialog dialog = null;
	private DialogType type = DialogType.Dialog_Toast;
	
	private String[] buttonCaptions = null;
	private boolean reverse;
	
	private String checkBoxTitle = null;
	private View.OnClickListener checkBoxListener = null;
	
	private DialogInterface.OnClickListener clickListener = null;
	private DialogInterface.OnDismissListener dismissListener = null;
	/**
	 * When false, showDialog makes the dialog not cancelable; when true, the builder's own
	 * cancelable setting is left alone.
	 */
	private boolean isUpdate = true;

	public ImitateToastDialog(Context context, String title, String message, int time) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.interval = time;
	}
	
	public ImitateToastDialog(Context context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}

	public ImitateToastDialog(Context context, ImitateToastDialog.DialogType type, String title, String message) {
		this.context = context;
		this.type = type;
		this.title = title;
		this.message = message;
		
	}
	
	public ImitateToastDialog(Context context, ImitateToastDialog.DialogType type, String title, String message, boolean isUpdate) {
		this.context = context;
		this.type = type;
		this.title = title;
		this.message = message;
		this.isUpdate = isUpdate;
	}

	public void showDialog () {
        try {
			final CustomDialog.Builder builder = new CustomDialog.Builder(context);
			
	        builder.setTitle(title);

	        // 다이얼로그 메세지 설정
	        builder.setMessage(message);
	        
	        /// 화면밖 영역 터치시 dismiss 되지 않게 설정
	        if (!isUpdate) {
	        	builder.setCancelable(isUpdate);
	        }
			
	        // 다이얼로그 타입에 따라 버튼 표시
 			if (type == ImitateToastDialog.DialogType.Dialog_Ok) {
 				// Custom captions are used only if at least one is given; otherwise the platform's
 				// OK string is used.
 				if (buttonCaptions != null && buttonCaptions.length >= 1) {
 					builder.setPositiveButton(buttonCaptions[0], this);
 				} else {
 					builder.setPositiveButton(android.R.string.ok, this);
 				}	
 			} else if (type == ImitateToastDialog.DialogType.Dialog_OkCancel) {
 				// Custom captions need at least two entries, and then reverse is not applied. With
 				// fewer, reverse swaps which side carries OK and which carries Cancel.
 				if (buttonCaptions != null && buttonCaptions.length >= 2) {
 					builder.setPositiveButton(buttonCaptions[0], this);
 					builder.setNegativeButton(buttonCaptions[1], this);
 				} else {
	 				if (reverse) {
	 					builder.setPositiveButton(android.R.string.cancel, this);
	 					builder.setNegativeButton(android.R.string.ok, this);
	 				} else {
	 					builder.setPositiveButton(android.R.string.ok, this);
	 					builder.setNegativeButton(android.R.string.cancel, this);
	 				}
 				}
 			} else if (type == ImitateToastDialog.DialogType.Dialog_YesNo) {
 				// Dialog_YesNo never reads buttonCaptions; only reverse changes which side gets
 				// Yes and which gets No.
 				if (reverse) {
 					builder.setPositiveButton(android.R.string.no, this);
 					builder.setNegativeButton(android.R.string.yes, this);
 				} else {
 					builder.setPositiveButton(android.R.string.yes, this);
 					builder.setNegativeButton(android.R.string.no, this);
 				}
 			}
			
			// Dialog_Toast falls through every branch above, so no buttons are set for it.
			dialog = builder.create(type);
			// A transparent window background leaves only the dialog's own layout visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Routing dismissal through this object lets onDismiss pass it to the caller's
			// dismissListener.
			dialog.setOnDismissListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			// The runnable is posted only after show() returns, so dialog is already assigned when
			// it runs.
			if (type == ImitateToastDialog.DialogType.Dialog_Toast) {
				handler.postDelayed(toastRunnable, interval);
			}
			
		} catch (Exception e) {
			// Any failure while building or showing is printed and swallowed, so showDialog never
			// throws to its caller.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The caller's listener runs first. The dialog is then dismissed 200 ms later instead of
		// at once.
		if (clickListener != null) {
			clickListener.onClick(dialog, which);
		}
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
	         	ImitateToastDialog.this.dialog.dismiss();
			}
		}, 200);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}	
	}

	public ImitateToastDialog setClickListener(DialogInterface.OnClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}
	
	public ImitateToastDialog setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}
	
	public ImitateToastDialog setButtonCaptions(String[] captions) {
		buttonCaptions = captions;
		return this;
	}
	
	public ImitateToastDialog reverseButtons(boolean reverse) {
		this.reverse = reverse;
		return this;
	}
	
	/**
	 * Stores the title and listener for a check box; these fields are not read anywhere in this
	 * class.
	 */
	public void setCheckBoxInfo(String title, View.OnClickListener listener) {
		checkBoxTitle = title;
		checkBoxListener = listener;
	}

	/**
	 * Created with the instance, so it posts to the looper of the thread that constructed this
	 * object.
	 */
	Handler handler = new Handler();
	Runnable toastRunnable = new Runnable() {
		public void run() {
			try {
				// Exceptions from dismissing, for example if the dialog's window has already gone
				// away, are ignored.
				dialog.dismiss();
			} catch (Exception e) {
	
			}
		}
	};

}
