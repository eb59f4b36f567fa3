/*
 * Shows the About box, a close-button dialog whose body is the about layout, and writes the app's
 * version name into it just before the dialog starts.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.tools.Tools;

public class AboutDialog extends BaseCloseDialog {

	public AboutDialog(Context context) {
		super(context);
	}

	public AboutDialog(Context context, int titleResId, int iconResId) {
		super(context, titleResId, iconResId);
	}

	@Override
	protected View getBodyView() {
		return View.inflate(getContext(), R.layout.about_dialog, null);
	}

	@Override
	protected void doBeforeStart() {
		// Must run first, because the parent call inflates the body into bodyView, and only then
		// can the version view be found.
		super.doBeforeStart();
		TextView version = (TextView) bodyView.findViewById(R.id.about_version_name);
		// If the layout has no version view, the text is simply not set.
		if (version != null) {
			version.setText(Tools.getVersionName(getContext()));
		}
	}

	public static void showDialog(Context context) {
		AboutDialog dlg = new AboutDialog(context, R.string.about, R.drawable.dialogicon);
		dlg.show();
	} 

}
