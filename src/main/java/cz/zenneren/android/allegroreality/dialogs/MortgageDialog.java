/*
 * Shows a dialog where a loan amount and a term in years are each edited through a text field
 * paired with a seek bar. It reports both values to a listener when the close button is pressed.
 * doBeforeStart looks up the four views and fills them from the constructor values. It then
 * attaches listeners that copy each field's value to its bar, and each dragged bar's value back to
 * its field. A ChangeWrapper holds flags that tell each listener whether the change it sees came
 * from the user, so updates made by code are not copied back again.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.tools.Tools;

import java.text.NumberFormat;

public class MortgageDialog extends BaseCloseDialog {

	/**
	 * The price bar counts in steps of this size: a price of 2,500,000 sets progress 2500, and
	 * progress 2500 is reported back as 2,500,000.
	 */
	private static final int MULTIPLICATOR = 1000;
	
	public interface OnMortgageDialogClickListener {
		public void onClick(BaseDialog dialog, int which, int price, int years);
	}
	
	private OnMortgageDialogClickListener mortgageDialogClickListener = null;
	
	private ChangeWrapper changeWraper;
	
	private int price;
	private int years;
	
	private EditText edtPrice;
	private EditText edtYears;
	private SeekBar sbPrice;
	private SeekBar sbYears;

	public MortgageDialog(Context context, int titleResId, int drawableResId, int price, int years) {
		super(context, titleResId, drawableResId);
		this.price = price;
		this.years = years;
	}	
	
	/**
	 * Použít pouze v UI vláknu
	 */
	public static void showDialog(Context context, int price, int years, OnMortgageDialogClickListener listener) {
		MortgageDialog dialog = new MortgageDialog(context, R.string.mortgage, R.drawable.dialogicon, price, years);
		dialog.setOnMortgageDialogClickListener(listener);
		dialog.show();
	}
	
	@Override
	protected View getBodyView() {
		return View.inflate(getContext(), R.layout.mortgage_dialog_body, null);
	}

	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();
		// Negative prices are raised to 0 before they reach the field and the bar, so neither
		// starts below zero.
		if (price < 0) price = 0;
		edtPrice = (EditText) bodyView.findViewById(R.id.mortgageDlg_edtPrice);
		edtYears = (EditText) bodyView.findViewById(R.id.mortgageDlg_edtYears);
		sbPrice = (SeekBar) bodyView.findViewById(R.id.mortgageDlg_seekBarPrice);
		sbYears = (SeekBar) bodyView.findViewById(R.id.mortgageDlg_seekBarYears);
		// Created before any listener is attached, because every watcher and seek bar listener
		// below reads and writes it.
		changeWraper = new ChangeWrapper();
		
		// edtPrice
		edtPrice.setText(NumberFormat.getInstance().format(price));
		// The watcher is attached after the initial text is set, so that text does not move the
		// seek bar. The seek bar is set directly below.
		edtPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				changeWraper.setEdtPriceChanging(true);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Tools.formatEditTextThousandSeparator(this, edtPrice, s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text moves the bar, so clearing the field leaves the bar where it
				// was. The bar gets the typed value divided by 1000: 12,345,678 becomes progress
				// 12345. SeekBar itself limits the progress to its range.
				if (!s.toString().equals("") && changeWraper.isEdtPriceChanging()) sbPrice.setProgress(Tools.convertEditTextToInt(s.toString()) / MULTIPLICATOR);
				changeWraper.setEdtPriceChanging(false);
			}
		});
		sbPrice.setProgress(price/MULTIPLICATOR);
		sbPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeWraper.setSbPriceChanging(false);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changeWraper.setSbPriceChanging(true);	
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The field is written only while the user drags the bar. The fromUser check stops
				// the setProgress call in the price watcher from writing the field a second time.
				if (changeWraper.isSbPriceChanging() && fromUser) {
					edtPrice.setText(NumberFormat.getInstance().format(progress * MULTIPLICATOR));
				}
			}
		});
		
		// edtYears
		edtYears.setText(Integer.toString(years));
		edtYears.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				changeWraper.setEdtYearsChanging(true);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("") && changeWraper.isEdtYearsChanging()) sbYears.setProgress(Tools.convertEditTextToInt(s.toString()));
				changeWraper.setEdtYearsChanging(false);
			}
		});
		// Years use the bar's progress directly, one step per year, with no scaling.
		sbYears.setProgress(years);
		sbYears.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeWraper.setSbYearsChanging(false);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changeWraper.setSbYearsChanging(true);	
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeWraper.isSbYearsChanging() && fromUser) {
					edtYears.setText(NumberFormat.getInstance().format(progress));
				}
			}
		});
		
		// Resizes the window when the keyboard opens and keeps the keyboard hidden when the dialog
		// first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	protected void doOnCloseButtonClick() {
		super.doOnCloseButtonClick();
		// The values come from the bars, not the fields. A typed price is therefore reported
		// rounded down to a whole thousand (2,500,499 becomes 2,500,000) and limited to the bar's
		// range. The result is sent with BUTTON_NEGATIVE.
		if (mortgageDialogClickListener != null) mortgageDialogClickListener.onClick(this, BaseDialog.BUTTON_NEGATIVE, sbPrice.getProgress() * MULTIPLICATOR, sbYears.getProgress());
	}
	
	public void setOnMortgageDialogClickListener(OnMortgageDialogClickListener mortgageDialogClickListener) {
		this.mortgageDialogClickListener = mortgageDialogClickListener;
	}

	/**
	 * A field flag is true only between that watcher's beforeTextChanged and afterTextChanged. A
	 * bar flag is true only between the start and stop of a touch drag.
	 */
	private class ChangeWrapper {
		private boolean edtPriceChanging = false;
		private boolean edtYearsChanging = false;
		private boolean sbPriceChanging = false;
		private boolean sbYearsChanging = false;
		
		public boolean isEdtPriceChanging() {
			return edtPriceChanging;
		}
		public void setEdtPriceChanging(boolean edtPriceChanging) {
			this.edtPriceChanging = edtPriceChanging;
		}
		public boolean isEdtYearsChanging() {
			return edtYearsChanging;
		}
		public void setEdtYearsChanging(boolean edtYearsChanging) {
			this.edtYearsChanging = edtYearsChanging;
		}
		public boolean isSbPriceChanging() {
			return sbPriceChanging;
		}
		public void setSbPriceChanging(boolean sbPriceChanging) {
			this.sbPriceChanging = sbPriceChanging;
		}
		public boolean isSbYearsChanging() {
			return sbYearsChanging;
		}
		public void setSbYearsChanging(boolean sbYearsChanging) {
			this.sbYearsChanging = sbYearsChanging;
		}
		
	}
}
