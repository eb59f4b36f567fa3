package cz.zenneren.android.allegroreality.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.NumberFormat;

/**
 * Small helpers for views, the keyboard and number fields.
 */
public class Tools {

	/**
	 * true gives VISIBLE, false GONE, so a hidden row leaves no gap.
	 */
	public static int booleanToVisibility(boolean visible) {
		return visible ? View.VISIBLE : View.GONE;
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The manifest's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Called from the watcher's onTextChanged: rewrites the field's digits with the locale's
	 * grouping (as the initial values are written) and puts the cursor at the end. The watcher is
	 * removed meanwhile, so the rewrite does not call it again.
	 */
	public static void formatEditTextThousandSeparator(TextWatcher watcher, EditText editText, CharSequence s) {
		editText.removeTextChangedListener(watcher);
		String digits = s.toString().replaceAll("[^0-9]", "");
		String formatted = digits.length() > 0 ? NumberFormat.getInstance().format(new BigInteger(digits)) : "";
		if (!formatted.equals(s.toString())) {
			editText.setText(formatted);
			editText.setSelection(formatted.length());
		}
		editText.addTextChangedListener(watcher);
	}

	/**
	 * Reads the digits of raw or grouped text: "10 000 000" gives 10000000. No digits give 0, a
	 * value beyond int gives Integer.MAX_VALUE.
	 */
	public static int convertEditTextToInt(String text) {
		String digits = text.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		if (digits.length() == 0) {
			return 0;
		}
		if (digits.length() > 10) {
			return Integer.MAX_VALUE;
		}
		return (int) Math.min(Long.parseLong(digits), Integer.MAX_VALUE);
	}
}
