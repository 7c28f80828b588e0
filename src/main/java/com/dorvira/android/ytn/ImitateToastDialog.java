/*
 * Wraps an AlertDialog whose buttons depend on DialogType, with a Toast type that has no buttons
 * and closes itself after interval milliseconds (3000 by default). Callers set captions, an
 * optional checkbox and listeners first, then call showDialog, which reads them while building;
 * later changes do not affect a dialog already shown. Button taps go to the click listener and
 * close the dialog 200 ms later. Every dismissal is passed on to the dismiss listener.
 */
package com.dorvira.android.ytn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

public class ImitateToastDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    static public enum DialogType {
        Dialog_Ok,
        Dialog_OkCancel,
        Dialog_YesNo,
        Dialog_Toast
    }

    private int interval = 3000;
    private String title = "";
    private String message = "";
    private Context context = null;
    private AlertDialog dialog = null;
    private DialogType type = DialogType.Dialog_Toast;
    private String[] buttonCaptions = null;
    private String checkBoxTitle = null;
    private View.OnClickListener checkBoxListener = null;
    private DialogInterface.OnClickListener clickListener = null;
    private DialogInterface.OnDismissListener dismissListener = null;

    public ImitateToastDialog(Context context, DialogType type, String title, String message){
        this.context = context;
        this.type = type;
        this.title = title;
        this.message = message;
    }

    /**
     * The type stays Dialog_Toast, so the dialog has no buttons and closes after the default 3000
     * ms.
     */
    public ImitateToastDialog(Context context, String title, String message){
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /**
     * Same as above but with a custom auto-close delay, in milliseconds.
     */
    public ImitateToastDialog(Context context, String title, String message, int interval){
        this.context = context;
        this.title = title;
        this.message = message;
        this.interval = interval;
    }

    public void showDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(this.title);
            builder.setMessage(this.message);

            // The checkbox becomes the dialog's custom view and reports clicks only to
            // checkBoxListener; its checked state is not kept here.
            if (checkBoxTitle != null) {
                CheckBox chkBox = new CheckBox(this.context);
                chkBox.setText(checkBoxTitle);
                chkBox.setOnClickListener(checkBoxListener);
                builder.setView(chkBox);
            }

            if (type == DialogType.Dialog_Ok) {
                if(buttonCaptions != null && buttonCaptions.length >= 1) {
                    builder.setPositiveButton(buttonCaptions[0], this);
                } else {
                    builder.setPositiveButton(android.R.string.ok, this);
                }
            } else if(type == DialogType.Dialog_OkCancel) {
                // Two captions are needed; an array with only one falls back to both system labels
                // rather than mixing custom and system text.
                if(buttonCaptions != null && buttonCaptions.length >= 2) {
                    builder.setPositiveButton(buttonCaptions[0], this);
                    builder.setNegativeButton(buttonCaptions[1], this);
                } else {
                    builder.setPositiveButton(android.R.string.ok, this);
                    builder.setNegativeButton(android.R.string.cancel, this);
                }
            } else if(type == DialogType.Dialog_YesNo) {
                // Yes/No always uses the system labels and ignores buttonCaptions.
                builder.setPositiveButton(android.R.string.yes, this);
                builder.setNegativeButton(android.R.string.no, this);
            }

            this.dialog = builder.show();
            // The dismiss listener is attached after show, to the same instance that the timer and
            // the button handler later dismiss.
            this.dialog.setOnDismissListener(this);

            // 토스트 형태는 일정 시간 후 자동으로 닫힘
            if(type == DialogType.Dialog_Toast) {
                handler.postDelayed(toastRunnable, this.interval);
            }
        } catch (Exception e) {
            // Any exception while building or showing is printed, and showDialog returns normally.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if(clickListener != null) {
            // The caller's listener gets the which value, such as DialogInterface.BUTTON_POSITIVE
            // or BUTTON_NEGATIVE, before the delayed dismiss runs.
            clickListener.onClick(dialog, which);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImitateToastDialog.this.dialog.dismiss();
            }
        }, 200);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public ImitateToastDialog setClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public ImitateToastDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public ImitateToastDialog setButtonCaptions(String[] captions) {
        buttonCaptions = captions;
        return this;
    }

    public void setCheckBoxInfo(String title, View.OnClickListener clickListener) {
        checkBoxTitle = title;
        checkBoxListener = clickListener;
    }
    
    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread with a Looper, normally the main thread.
     */
    Handler handler = new Handler();
    
    Runnable toastRunnable = new Runnable() {
        
        @Override
        public void run() {
            try {
                // Exceptions from dismiss are swallowed, so the timer's firing never propagates an
                // error.
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    };

}
