// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The Play services check. The stand-in is always available.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The stand-in never reports an error, so none can be fixed by the user.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * A plain dialog naming the error code.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.create();
	}
}
