/*
 * Collects a feedback message and a reply email in a confirm dialog and, on accept, sends them
 * from a background thread. The email field is filled in advance with the address from PhoneTools,
 * and a clear button next to it is shown only while the field has text. The result goes back to
 * the caller's Handler as FEEDBACK_SENT or FEEDBACK_SEND_ERROR, so the caller updates the UI on
 * its own thread.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.tools.PhoneTools;
import cz.zenneren.android.allegroreality.tools.StringTools;
import cz.zenneren.android.allegroreality.tools.Tools;

public class FeedBackDialog extends BaseConfirmDialog {

	private EditText messageEdit = null;
	private EditText emailEdit = null;
	private Handler handler;
	
	/**
	 * FEEDBACK_SENT arrives as the what of an empty message, and FEEDBACK_SEND_ERROR is handed to
	 * ExceptionFactory to build the error message.
	 */
	public static final int FEEDBACK_SENT = 88;
	public static final int FEEDBACK_SEND_ERROR = 89;

	public FeedBackDialog(Context context, int titleResId, int iconResId, Handler handler) {
		super(context, titleResId, iconResId);
		this.handler = handler;
	}
	
	public static void showDialog(Context context, Handler handler) {
		// Icon id 0 leaves the header with no icon.
		FeedBackDialog dlg = new FeedBackDialog(context, R.string.feedback_title, 0, handler);
		dlg.show();
	} 

	@Override
	protected View getBodyView() {
		return View.inflate( getContext(), R.layout.feedback_dialog_body, null);
	}
	
	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();
		messageEdit = (EditText) bodyView.findViewById(R.id.feedback_message);
		emailEdit = (EditText) bodyView.findViewById(R.id.feedback_myEmail);
		// Declared final so the text watcher below can show or hide it.
		final ImageView emailBtn = (ImageView) bodyView.findViewById(R.id.feedback_edtButton);
		emailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailEdit.getText().clear();
			}
		});
		emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s!=null && !s.toString().equals("")) {
					emailBtn.setVisibility(View.VISIBLE);
				} else {
					emailBtn.setVisibility(View.GONE);
				}
			}
		});
		// The watcher is already attached, so setting the text fires afterTextChanged, and the
		// clear button's visibility matches the address without a separate call.
		String gmailAddress = PhoneTools.findOwnGMailAddress(getContext());
		emailEdit.setText(gmailAddress);
	}
	
	@Override
	protected void doOnPositiveButtonClick() {
		super.doOnPositiveButtonClick();
		// Sending runs off the UI thread. Results return only through handler, so it must be
		// non-null.
		new Thread() {
			@Override
			public void run() {
				try {
					DataService.sendFeedBack(getContext(), getMessage());
					handler.sendEmptyMessage(FEEDBACK_SENT);
				} catch (Exception e) {
					handler.sendMessage(ExceptionFactory.createExceptionToastMessage(
							handler, FEEDBACK_SEND_ERROR, getContext().getString(R.string.feedback_MessageSendError)));
				} 
			};
		}.start();
	}
	
	/**
	 * Joins the "Verze:" version line, then the email line after a newline, then the message text
	 * after a blank line, each added through StringTools.appendString.
	 */
	private String getMessage() {
		String result = "Verze: " + Tools.getVersionName(getContext());
		result = StringTools.appendString(result, "Email: " + emailEdit.getText().toString(), "\n");
		result = StringTools.appendString(result, messageEdit.getText().toString(), "\n\n");
		return result;
	}
	
}
