package cz.zenneren.android.allegroreality.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The number field of the price and space dialogs; a plain EditText.
 */
public class EditTextBackEvent extends EditText {

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
