/*
 * Shows a dialog for a price range, with a from price and a to price each edited through a text
 * field and a seek bar. Both prices are reported to a listener on either button. The bars count in
 * units of multiplicator, and their maxima come from the constructor limits. A shared
 * ChangeWrapper holds the current prices and flags for which view the user is changing. When the
 * two prices meet or cross, the watchers copy one side onto the other, and the flags stop each
 * copied update from being pushed back. showDialog sets the start prices and multiplicator before
 * show, because doBeforeStart reads them.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.tools.Tools;
import cz.zenneren.android.allegroreality.views.EditTextBackEvent;

import java.text.NumberFormat;

public class PriceRangeDialog extends BaseConfirmDialog {

	public interface OnPriceRangeDialogClickListener {
		public void onClick(BaseDialog dialog, int which, int priceFrom, int priceTo);
	}
	
	private EditTextBackEvent edtPriceFrom;
	private EditTextBackEvent edtPriceTo;
	private SeekBar sbPriceFrom;
	private SeekBar sbPriceTo;
	
	private OnPriceRangeDialogClickListener priceRangeDialogClickListener = null;

	private int priceFrom;
	private int priceTo;
	private ChangeWrapper changeWrapper;
	
	private int maxPriceFrom = Integer.MAX_VALUE - 1;
	private int maxPriceTo = Integer.MAX_VALUE;
	
	/**
	 * Price per seek bar step; it divides every price written to a bar, so it must not be 0. With
	 * 100000, a price of 3,250,000 sets progress 32, and progress 32 writes 3,200,000 to the
	 * field.
	 */
	private int multiplicator = 100000;
	
	public PriceRangeDialog(Context context, int titleResId, int drawableResId, int maxPriceFrom, int maxPriceTo) {
		super(context, titleResId, drawableResId);
		this.maxPriceFrom = maxPriceFrom;
		this.maxPriceTo = maxPriceTo;
	}

	public static void showDialog(Context context, int priceFrom, int priceTo, int maxPriceFrom, int maxPriceTo, int multiplicator, OnPriceRangeDialogClickListener listener) {
		PriceRangeDialog dialog = new PriceRangeDialog(context, R.string.search_priceRange, R.drawable.dialogicon, maxPriceFrom, maxPriceTo);
		dialog.setOnPriceRangeDialogClickListener(listener);
		dialog.priceFrom = priceFrom;
		dialog.priceTo = priceTo;
		dialog.multiplicator = multiplicator;
		dialog.show();
	}
	
	@Override
	protected View getBodyView() {
		return View.inflate(getContext(), R.layout.pricerange_dialog_body, null);
	}
	
	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();
		
		edtPriceFrom = (EditTextBackEvent) bodyView.findViewById(R.id.priceRangeDlg_edtPriceFrom);
		edtPriceTo = (EditTextBackEvent) bodyView.findViewById(R.id.priceRangeDlg_edtPriceTo);
		sbPriceFrom = (SeekBar) bodyView.findViewById(R.id.priceRangeDlg_seekBarPriceFrom);
		sbPriceTo = (SeekBar) bodyView.findViewById(R.id.priceRangeDlg_seekBarPriceTo);

		changeWrapper = new ChangeWrapper();
		
		// max. hodnoty seekbarů
		sbPriceFrom.setMax(maxPriceFrom/multiplicator);				
		sbPriceTo.setMax(maxPriceTo/multiplicator);
		
		// The watchers are attached only after the initial texts are set, so the stored prices are
		// seeded here; they are what the buttons report.
		changeWrapper.setPriceFrom(priceFrom);
		changeWrapper.setPriceTo(priceTo);
		
		// min cena		
		edtPriceFrom.setText(NumberFormat.getInstance().format(priceFrom));
		edtPriceFrom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Tools.formatEditTextThousandSeparator(this, edtPriceFrom, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// A text change caused by dragging the from bar leaves edtFromChanging false, so
				// the watcher does not write back to the bar being dragged.
				if (!changeWrapper.isSbFromChanging()) {
					changeWrapper.setEdtFromChanging(true);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("") && changeWrapper.isEdtFromChanging()) {
					sbPriceFrom.setProgress(Tools.convertEditTextToInt(s.toString())/multiplicator);					
				}
				// The stored from price follows every text change, whether typed or set by code.
				changeWrapper.setPriceFrom(Tools.convertEditTextToInt(s.toString()));
				// Example: typing 3,250,000 while the to price is 3,000,000 raises the to price to
				// 3,250,000. The to watcher then sees to <= from, but skips pushing back because
				// edtFromChanging is still true.
				if (changeWrapper.getPriceFrom() >= changeWrapper.getPriceTo() && !changeWrapper.isSbToChanging() && !changeWrapper.isEdtToChanging()) {
					updatePriceTo(changeWrapper.getPriceFrom());
				}
				// Must stay last. Clearing the flag earlier would let the to watcher, which runs
				// from updatePriceTo above, push the from price back.
				changeWrapper.setEdtFromChanging(false);				
			}
		});
		
		// max cena
		edtPriceTo.setText(NumberFormat.getInstance().format(priceTo));
		edtPriceTo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				Tools.formatEditTextThousandSeparator(this, edtPriceTo, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!changeWrapper.isSbToChanging()) {
					changeWrapper.setEdtToChanging(true);					
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("") && changeWrapper.isEdtToChanging()) {
					sbPriceTo.setProgress(Tools.convertEditTextToInt(s.toString())/multiplicator);
				}
				changeWrapper.setPriceTo(Tools.convertEditTextToInt(s.toString()));
				// Mirrors the from check: after either push, both prices are equal.
				if (changeWrapper.getPriceTo() <= changeWrapper.getPriceFrom() && !changeWrapper.isSbFromChanging() && !changeWrapper.isEdtFromChanging()) {
					updatePriceFrom(changeWrapper.getPriceTo());
				}
				changeWrapper.setEdtToChanging(false);
			}
		});
		
		// seekbary
		sbPriceFrom.setProgress(priceFrom/multiplicator);
        sbPriceFrom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbFromChanging(true);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbFromChanging(false);				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeWrapper.isSbFromChanging() && fromUser) {
                	edtPriceFrom.setText(NumberFormat.getInstance().format(progress * multiplicator));					
                	// The stored from price was already updated by the watcher that ran inside
                	// setText, so this compares the new values.
                	if (changeWrapper.getPriceFrom() >= changeWrapper.getPriceTo()) {
                		updatePriceTo(changeWrapper.getPriceFrom());
                	}
               	}
			}
		});
		sbPriceTo.setProgress(priceTo/multiplicator);
		sbPriceTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbToChanging(true);				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbToChanging(false);				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeWrapper.isSbToChanging() && fromUser) {
					// Only the text is written, since the bar already shows the dragged position.
					// sbToChanging keeps the to watcher from setting the bar.
					updateEdtPriceTo(progress * multiplicator);
					if (changeWrapper.getPriceTo() <= changeWrapper.getPriceFrom()) {
						updatePriceFrom(changeWrapper.getPriceTo());
					}
        		}
			}
		});
	}
	
	@Override
	protected void doOnPositiveButtonClick() {
		super.doOnPositiveButtonClick();
		// Both buttons report the stored prices. These come from the field texts rather than the
		// bars, so typed values are not rounded to a multiplicator step.
		if (priceRangeDialogClickListener != null) priceRangeDialogClickListener.onClick(this, BaseDialog.BUTTON_POSITIVE, changeWrapper.getPriceFrom(), changeWrapper.getPriceTo());
	}
	
	@Override
	protected void doOnNegativeButtonClick() {
		super.doOnNegativeButtonClick();
		if (priceRangeDialogClickListener != null) priceRangeDialogClickListener.onClick(this, BaseDialog.BUTTON_NEGATIVE, changeWrapper.getPriceFrom(), changeWrapper.getPriceTo());
	}
	
	/**
	 * Sets both views of the from side. The text change runs the from watcher, which stores the
	 * new price.
	 */
	private void updatePriceFrom(int newPrice) {
		edtPriceFrom.setText(NumberFormat.getInstance().format(newPrice));
		sbPriceFrom.setProgress(newPrice/multiplicator);		
	}
	
	private void updatePriceTo(int newPrice) {
		edtPriceTo.setText(NumberFormat.getInstance().format(newPrice));
		sbPriceTo.setProgress(newPrice/multiplicator);
	}
	
	private void updateEdtPriceTo(int priceTo) {
		edtPriceTo.setText(NumberFormat.getInstance().format(priceTo));
	}
	
	public void setOnPriceRangeDialogClickListener(OnPriceRangeDialogClickListener priceRangeDialogClickListener) {
		this.priceRangeDialogClickListener = priceRangeDialogClickListener;
	}

	/**
	 * A field flag spans one text change, unless that side's bar is being dragged; a bar flag
	 * spans one touch drag. The prices start at 0 and are seeded in doBeforeStart.
	 */
	private class ChangeWrapper {
		
		private boolean edtFromChanging = false;
		private boolean edtToChanging = false;
		private boolean sbFromChanging = false;
		private boolean sbToChanging = false;
		private int priceFrom = 0;
		private int priceTo = 0;
				
		public boolean isEdtFromChanging() {
			return edtFromChanging;
		}
		
		public void setEdtFromChanging(boolean edtFromChanging) {
			this.edtFromChanging = edtFromChanging;
		}
		
		public boolean isEdtToChanging() {
			return edtToChanging;
		}
		public void setEdtToChanging(boolean edtToChanging) {
			this.edtToChanging = edtToChanging;
		}
		public boolean isSbFromChanging() {
			return sbFromChanging;
		}
		public void setSbFromChanging(boolean sbFromChanging) {
			this.sbFromChanging = sbFromChanging;
		}
		public boolean isSbToChanging() {
			return sbToChanging;
		}
		public void setSbToChanging(boolean sbToChanging) {
			this.sbToChanging = sbToChanging;
		}

		public int getPriceFrom() {
			return priceFrom;
		}

		public void setPriceFrom(int priceFrom) {
			this.priceFrom = priceFrom;
		}

		public int getPriceTo() {
			return priceTo;
		}

		public void setPriceTo(int priceTo) {
			this.priceTo = priceTo;
		}
	}
}
