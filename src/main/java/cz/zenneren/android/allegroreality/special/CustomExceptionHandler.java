package cz.zenneren.android.allegroreality.special;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.tools.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stores the report of an uncaught exception under the preference "AppException" and lets the
 * previous handler end the process. The next start offers the report by e-mail (sendErrorMail).
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String APP_EXCEPTION = "AppException";

	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CustomExceptionHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			String body = "Verze: " + Tools.getVersionName(context)
					+ "\nZařízení: " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ "\n\n" + trace.toString();
			Preferences.writePreference(context, APP_EXCEPTION, body);
		} catch (Throwable t) {
			// the report is lost, the process still ends below
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Offers the report to an e-mail client through the chooser; a toast says when there is none.
	 */
	public static void sendErrorMail(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.customExceptionTitle));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.SendEmail)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.NoEmailClient, Toast.LENGTH_SHORT).show();
		}
	}
}
