/*
 * Builds a dialog from an inflated layout with a title, a message and up to two buttons. Builder
 * keeps the texts, listeners and cancelability until create puts them together. Dialog_Toast hides
 * both buttons; any other type shows a button only when its text was set. A click calls that
 * button's listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the click alone
 * does not dismiss the dialog.
 */
package com.dorvira.android.ytn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvira.android.ytn.R;

/**
 * Dialog with a title, a message and the buttons its type asks for (Dialog_Toast has none), built
 * through Builder. A button click calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Nothing is built until create, so setters may come in any order, and each create call makes
	 * a new dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Stays true unless set, so by default the back key cancels the dialog.
		 */
		private boolean cancelable = true;
		/**
		 * A null text means no button: setButton hides it, so a button with no text set never
		 * shows.
		 */
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		/**
		 * The text is looked up at once through the Builder's context, and the String overload
		 * then stores it.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public CustomDialog create(ImitateToastDialog.DialogType type) {
			CustomDialog dialog = new CustomDialog(context);
			// Android needs this before setContentView, because window features cannot be
			// requested once content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);

			// Passing null texts hides both buttons under Dialog_Toast, even when texts and
			// listeners were set.
			boolean toast = type == ImitateToastDialog.DialogType.Dialog_Toast;
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					toast ? null : positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					toast ? null : negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows a button with no text.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener, the click does nothing and the dialog stays open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
