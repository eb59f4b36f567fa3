/*
 * Adds a footer with one close button to BaseDialog. A click runs the subclass hook, dismisses the
 * dialog and then tells an optional listener, in that order.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cz.zenneren.android.allegroreality.R;

public class BaseCloseDialog extends BaseDialog {

	private OnCloseDialogListener closeDialogListener = null;
	
	public BaseCloseDialog(Context context) {
		super(context);
	}

	public BaseCloseDialog(Context context, int titleResId, int iconResId) {
		super(context, titleResId, iconResId);
	}

	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();
		// Looked up in the whole dialog, since the parent call just above has already added the
		// footer to it.
		Button btnClose = (Button) findViewById(R.id.btn_footer_close);
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnCloseButtonClick();
					dismiss();
					if (closeDialogListener != null) {
						// dialog is the BaseDialog field that points at this instance, because
						// inside the anonymous listener, this refers to the listener.
						closeDialogListener.onConfirmDialogClick(dialog);
					}
				}
			});
		}
	}
	
	/**
	 * Empty hook for subclasses, run before the dialog is dismissed and before the listener is
	 * called.
	 */
	protected void doOnCloseButtonClick() {
		// Doplnit v podtridach
	}

	@Override
	protected View getFooterView() {
		return View.inflate(getContext(), R.layout.close_dialog_footer, null);
	}
	
	public void setOnCloseDialogListener(OnCloseDialogListener closeDialogListener) {
		this.closeDialogListener = closeDialogListener;
	}
	
	public interface OnCloseDialogListener {
		void onConfirmDialogClick(Dialog dialog);
	}
	
}
