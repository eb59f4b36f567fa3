package cz.zenneren.android.allegroreality.special;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cz.zenneren.android.allegroreality.dialogs.Dialogs;

/**
 * Carries error messages from worker threads to the UI thread in a Message, and shows them there.
 */
public class ExceptionFactory {

	/**
	 * what of every error message; the handlers dispatch on it.
	 */
	private static final int EXCEPTION_WHAT = -1;

	private static final String EXCEPTION_TITLE = "EXCEPTION_TITLE";
	private static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
	private static final String EXCEPTION_TEXT = "EXCEPTION_TEXT";

	/**
	 * An error message (what = -1) with the exception's text; the caller sends it.
	 */
	public static Message createExceptionMessage(Handler handler, String title, String message, Exception exception) {
		Message msg = createExceptionMessage(handler, title, message);
		msg.getData().putString(EXCEPTION_TEXT, exception != null ? exception.getMessage() : null);
		return msg;
	}

	/**
	 * An error message (what = -1) without exception text; the caller sends it.
	 */
	public static Message createExceptionMessage(Handler handler, String title, String message) {
		Message msg = handler.obtainMessage();
		msg.what = EXCEPTION_WHAT;
		Bundle bundle = new Bundle();
		bundle.putString(EXCEPTION_TITLE, title);
		bundle.putString(EXCEPTION_MESSAGE, message);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * A message with the caller's what whose text showToastFromHandler shows.
	 */
	public static Message createExceptionToastMessage(Handler handler, int what, String message) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(EXCEPTION_MESSAGE, message);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * Shows the error dialog of a message made by createExceptionMessage.
	 */
	public static void showExceptionFromHandler(Context context, Bundle data) {
		Dialogs.showException(context, data.getString(EXCEPTION_TITLE), data.getString(EXCEPTION_MESSAGE),
				data.getString(EXCEPTION_TEXT));
	}

	/**
	 * Shows the text of a message made by createExceptionToastMessage as a long toast.
	 */
	public static void showToastFromHandler(Context context, Bundle data) {
		Toast.makeText(context, data.getString(EXCEPTION_MESSAGE), Toast.LENGTH_LONG).show();
	}

	public static void showException(Context context, int titleResId, int messageResId) {
		Dialogs.showException(context, context.getString(titleResId), context.getString(messageResId), "");
	}
}
