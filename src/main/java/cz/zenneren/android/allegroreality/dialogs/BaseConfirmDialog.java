/*
 * Adds an accept button and a close button to BaseDialog's footer. Each button runs its own
 * subclass hook, dismisses the dialog and then reports to an optional listener with
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell the two apart.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import cz.zenneren.android.allegroreality.R;

public class BaseConfirmDialog extends BaseDialog {

	private OnConfirmDialogListener confirmDialogListener = null;
	
	public BaseConfirmDialog(Context context) {
		super(context);
	}

	public BaseConfirmDialog(Context context, int titleResId, int iconResId) {
		super(context, titleResId, iconResId);
	}

	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();
		// Both buttons are looked up after the parent call has added the footer, and a layout that
		// lacks either one leaves that button without a handler.
		Button btnAccept = (Button) findViewById(R.id.btn_footer_accept);
		if (btnAccept != null) {
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnPositiveButtonClick();
					dismiss();
					if (confirmDialogListener != null) {
						// Passes the dialog field, which is this instance, because inside the
						// anonymous listener, this means the listener.
						confirmDialogListener.onConfirmDialogClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
		}
		Button btnClose = (Button) findViewById(R.id.btn_footer_close);
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnNegativeButtonClick();
					dismiss();
					if (confirmDialogListener != null) {
						confirmDialogListener.onConfirmDialogClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		}
	}
	
	/**
	 * Empty by default; FeedBackDialog overrides it to send its message. It runs before dismiss,
	 * while the user's input is still in the dialog.
	 */
	protected void doOnPositiveButtonClick() {
		// Doplnit v podtridach
	}
	
	protected void doOnNegativeButtonClick() {
		// Doplnit v podtridach
	}

	@Override
	protected View getFooterView() {
		return View.inflate(getContext(), R.layout.confirm_dialog_footer, null);
	}
	
	/**
	 * Holds only one listener, so a later call replaces the earlier one and null stops the
	 * notifications.
	 */
	public void setOnConfirmDialogListener(OnConfirmDialogListener confirmDialogListener) {
		this.confirmDialogListener = confirmDialogListener;
	}
	
	public interface OnConfirmDialogListener {
		void onConfirmDialogClick(Dialog dialog, int which);
	}
	
}
