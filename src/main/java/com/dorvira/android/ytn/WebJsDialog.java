package com.dorvira.android.ytn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Shows a page's JavaScript alert and confirm as dialogs, and answers the JsResult with the
 * user's choice.
 */
public class WebJsDialog {
	private Context context;

	public WebJsDialog(Context context) {
		this.context = context;
	}

	public void showWebAlert(String url, String message, final JsResult result) {
		builder(message, result).show();
	}

	public void showWebConfirm(String url, String message, final JsResult result) {
		builder(message, result)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				})
				.show();
	}

	/** The message with an OK button that confirms the result. */
	private AlertDialog.Builder builder(String message, final JsResult result) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false);
	}
}
