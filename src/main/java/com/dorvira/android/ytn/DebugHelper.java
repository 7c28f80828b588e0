/*
 * Static helpers that turn a Throwable into readable text and report it only when the installed
 * app is debuggable. makeErrorMessage and makeCallStackMessage build the short and full texts;
 * showError(Context, Throwable) passes them to the three-argument showError, which stages them in
 * static fields and calls _showError. That either logs the short message or, in UI mode with an
 * Activity, posts a DebugAlertDialog to the UI thread. showUncaughtException stages its arguments
 * the same way before _showUncaughtException logs the throwable and, when debuggable, starts an
 * email send intent with the full stack trace.
 */
package com.dorvira.android.ytn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class DebugHelper {
	public static final int logTypeLogCat = 0;
	public static final int logTypeUI = 1;
	/**
	 * Chooses where notifyMessage and _showError send output: logTypeLogCat writes to logcat,
	 * logTypeUI shows a Toast or dialog.
	 */
	private static int logType = logTypeLogCat;

	// define tag name for logcat.
	private static String tagName = "ytn";
	private static String tagNameUnCaught = "uncaughtException";

	// private variable for showError
	private static Context _context = null;
	private static String _message = null;
	private static String _errMsg = null;
	private static String _stackTraceMsg = null;
	private static Throwable _uncatchedException = null;

	// setting logging type.
	static void setLogType(int type, String name) {
		// A null name keeps the current tag, so callers can change only the type.
		logType = type;
		if (name != null) {
			tagName = name;
		}
	}

	/**
	 * Builds toString, a blank line, then the top frame's file and line; e.g. frames at
	 * Foo.java:42 and Bar.java:7 give "file:Foo.java" and "lineNo: 42". The frame part is added
	 * only when the trace has more than one frame, and on failure the text built so far is
	 * returned.
	 */
	public static String makeErrorMessage(Throwable exception) {
		String errMsg = null;
		try {
			errMsg = new String();
			errMsg += exception.toString();
			errMsg += "\n\n";

			StackTraceElement[] stackTrace = exception.getStackTrace();
			if (stackTrace.length > 1) {
				int lineNo = stackTrace[0].getLineNumber();
				String fileName = stackTrace[0].getFileName();
				String message =  String.format("file:%s\n\t\tlineNo: %d", fileName, lineNo);
				errMsg += message;
			}
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
		
		return errMsg;
	}
	
	/**
	 * Captures the full printStackTrace output, causes included, for the email body; returns "No
	 * Log" if writing fails.
	 */
	private static String makeLog(Throwable e) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            e.printStackTrace(printer);
            printer.flush();

            return writer.toString();
        } catch (Exception x) {
            x.printStackTrace();
            return "No Log";
        }
    }

	/**
	 * Appends one line per frame from the throwing frame outward, e.g. "Foo.java lineNo: 42,
	 * method: run"; a negative line number means the line is not known.
	 */
	public static String makeCallStackMessage(Throwable exception) {
		String errMsg = null;
		try {
			errMsg = new String();
			errMsg += exception.toString();
			errMsg += "\n\n";

			StackTraceElement[] stackTrace = exception.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				int lineNo = stackTrace[i].getLineNumber();
				StackTraceElement element =  stackTrace[i];
				String fileName = element.getFileName();
				String method = element.getMethodName();
				String message =  String.format("%s\t lineNo: %d,\t method: %s\n",
						fileName, 
						lineNo,
						method);
				errMsg += message;
			}
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
		
		return errMsg;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the installed application's info rather than a build constant;
	 * any failure, such as a null context, yields false.
	 */
	public static boolean isDebuggable(Context context) {
		boolean isDebug = false;
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			isDebug = (0 != (appInfo.flags&ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
		return isDebug;
	}
	
	/**
	 * Silent in non-debuggable builds; failures while showing or logging are printed, not
	 * rethrown.
	 */
	public static void notifyMessage(Context context, String message) {
		try {
			if( isDebuggable(context) ) {
				if (logType == logTypeUI) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} else {
					Log.d(tagName, message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private static String getDate()
    {
        String s = "";

        try
        {
            // The result feeds the report subject and body; on failure an empty string is returned
            // so those still format.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
            s = sdfNow.format(new Date(System.currentTimeMillis()));
        }
        catch(Exception e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

	/* show window for uncaughtException.*/
	public static void showUncaughtException(Context context, Throwable uncatchedException) {
		try {
			_context = context;
			_uncatchedException = uncatchedException;
			// Only an Activity offers runOnUiThread here; with any other context the throwable is
			// just logged and the staged fields cleared without a report.
			if(context instanceof Activity ) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						_showUncaughtException();
					}
				});
			} else {
				Log.e(tagNameUnCaught, "exception Message", uncatchedException);
				_context = null;
				_message = null;
				_errMsg = null;
				_stackTraceMsg = null;
				_uncatchedException = null;
			}
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
	}

	/* show UncaughtException */
	private static void _showUncaughtException() {
		try {
        	// Logged whatever the debuggable flag; only the email report depends on it.
        	Log.e(tagNameUnCaught, "exception Message", _uncatchedException);
	        if (isDebuggable(_context)) {
                final String date = getDate();
	            final String subject = String.format("[%s - %s ytn bug report]", date, tagName);
                final String body = String.format("[%s] Exception report\n\n%s", date, makeLog(_uncatchedException));

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { "bugreport@mail.example" });
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, body);
                // The message/rfc822 type targets apps that handle email.
                i.setType("message/rfc822");
                _context.startActivity(i);
            }
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		} finally {
			// Cleared in finally, so even a failed report leaves no context or throwable held by
			// the static fields.
			_context = null;
			_message = null;
			_errMsg = null;
			_stackTraceMsg = null;
			_uncatchedException = null;
		}		
	}
	
	public static void showError(Context context, Throwable exception) {
		try {
			String message = null;
	        // The texts are built only in debuggable builds; otherwise the exception is dropped
	        // without logging.
	        if( isDebuggable(context) ) {
	        	message = DebugHelper.makeErrorMessage(exception);
	        	String callStackMessage = DebugHelper.makeCallStackMessage(exception);
	        	showError(context, message, callStackMessage);
	        }
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
	}

	public static void showError(Context context, String errMsg, String stackTraceMsg) {
		try {
	        if( isDebuggable(context) ) {
				// Handed to _showError through static fields, which it copies before posting
				// the UI-thread Runnable.
				_context = context;
				_errMsg = errMsg;
				_stackTraceMsg = stackTraceMsg;
				_showError();
	        }
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
    }
	
	/* show DebugAlertDialog.*/
	private static void _showError() {
		try {
	        if( isDebuggable(_context) ) {
		        // UI mode needs an Activity to post the dialog; logcat mode, or UI mode with
		        // another context, logs only the short message under tagName and clears the
		        // statics at once.
		        if (logType == logTypeUI) {
					if(_context instanceof Activity ) {
						final Context context = _context;
						final String errMsg = _errMsg, stackTraceMsg = _stackTraceMsg;
						((Activity)_context).runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								// Runs later on the UI thread with the values taken when it was
								// posted, then clears the statics.
								DebugAlertDialog dlg = new DebugAlertDialog(context, errMsg, stackTraceMsg);
								dlg.showDialog();
								
								_context = null;
								_message = null;
								_errMsg = null;
								_stackTraceMsg = null;
								_uncatchedException = null;
							}
						});
					} else {
						Log.e(tagName, _errMsg);
						_context = null;
						_message = null;
						_errMsg = null;
						_stackTraceMsg = null;
						_uncatchedException = null;
					}
		        }else{
		        	Log.e(tagName, _errMsg);
		        	_context = null;
					_message = null;
					_errMsg = null;
					_stackTraceMsg = null;
					_uncatchedException = null;
		        }
	        }
		} catch (Exception e) {
			Log.e("DebugHelper", "Exception", e);
		}
	}
}
