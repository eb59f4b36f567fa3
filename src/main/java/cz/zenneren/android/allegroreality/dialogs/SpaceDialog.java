/*
 * Shows a confirm dialog for choosing a size range. Each bound has a formatted number field and a
 * seek bar that are kept in step, and the dialog reports the chosen pair to a listener on either
 * button. showDialog sets the starting values, and doBeforeStart reads them to fill the views, so
 * they must be set before it runs. Whenever from reaches or passes to, the other bound is pushed
 * to match. ChangeWrapper is the shared state: it holds the current pair and flags saying which
 * control the user is driving, which stops the two controls feeding each other in a loop.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.tools.Tools;
import cz.zenneren.android.allegroreality.views.EditTextBackEvent;

import java.text.NumberFormat;

public class SpaceDialog extends BaseConfirmDialog {
	public interface OnSpaceDialogClickListener {
		/**
		 * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and the pair is the range
		 * as it stood at the click.
		 */
		void onClick(SpaceDialog dialog, int which, int spaceFrom, int spaceTo);
	}

	/**
	 * Seek bar maxima; the public constructor replaces these defaults with its arguments.
	 */
	private int maxSpaceFrom = 190;
	private int maxSpaceTo = 200;
	/**
	 * Starting values only; they are copied into changeWrapper and the views in doBeforeStart, and
	 * later edits live only in changeWrapper.
	 */
	private int spaceFrom;
	private int spaceTo;
	private OnSpaceDialogClickListener spaceDialogClickListener = null;

	private EditTextBackEvent edtSpaceFrom;
	private EditTextBackEvent edtSpaceTo;
	private SeekBar sbSpaceFrom;
	private SeekBar sbSpaceTo;
	/**
	 * Created in doBeforeStart before any listener is attached, because every listener reads and
	 * writes it.
	 */
	private ChangeWrapper changeWrapper;

	private SpaceDialog(Context context) {
		super(context);
	}

	public SpaceDialog(Context context, int titleResId, int imageResId, int maxSpaceFrom, int maxSpaceTo) {
		super(context, titleResId, imageResId);
		this.maxSpaceFrom = maxSpaceFrom;
		this.maxSpaceTo = maxSpaceTo;
	}
	
	public static void showDialog(
			Context context,
			int spaceFrom,
			int spaceTo,
			int maxSpaceFrom,
			int maxSpaceTo,
			OnSpaceDialogClickListener onSpaceDialogClickListener) {
		// The title is R.string.search_space and the image id is 0; the start values are assigned
		// before show because doBeforeStart reads them.
		SpaceDialog spaceDialog = new SpaceDialog(context, 
				R.string.search_space, 0, maxSpaceFrom, maxSpaceTo);
		spaceDialog.spaceFrom = spaceFrom;
		spaceDialog.spaceTo = spaceTo;
		spaceDialog.setOnSpaceDialogClickListener(onSpaceDialogClickListener);
		spaceDialog.show();
	}

	@Override
	protected View getBodyView() {
		return View.inflate(getContext(), R.layout.space_dialog_body, null);
	}

	/**
	 * Finds the four controls, sets the seek bar maxima and seeds changeWrapper and the controls
	 * with the starting pair. Each initial setText and setProgress runs before its listener is
	 * added, so seeding does not start the syncing logic.
	 */
	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();

		changeWrapper = new ChangeWrapper();

		edtSpaceFrom = (EditTextBackEvent) bodyView.findViewById(R.id.spaceDlg_edtSpaceFrom);
		edtSpaceTo = (EditTextBackEvent) bodyView.findViewById(R.id.spaceDlg_edtSpaceTo);
		sbSpaceFrom = (SeekBar) bodyView.findViewById(R.id.spaceDlg_seekBarSpaceFrom);
		sbSpaceTo = (SeekBar) bodyView.findViewById(R.id.spaceDlg_seekBarSpaceTo);
		// SeekBar clamps setProgress to [0, max], so a typed value above the maximum moves the bar
		// only to its end while changeWrapper keeps the typed number.
		sbSpaceFrom.setMax(maxSpaceFrom);
		sbSpaceTo.setMax(maxSpaceTo);
		
		// Seeded before any watcher exists, so the first from/to comparison uses the starting pair
		// rather than the wrapper's zeros.
		changeWrapper.setSpaceFrom(spaceFrom);
		changeWrapper.setSpaceTo(spaceTo);

		// uprava vstupu - velikost od
		edtSpaceFrom.setText(NumberFormat.getInstance().format(spaceFrom));
		edtSpaceFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Tools.formatEditTextThousandSeparator(this, edtSpaceFrom, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Text counts as typed only when the from bar is not being dragged; a drag
				// rewrites this field through setText, and flagging that would make
				// afterTextChanged push the value back into the bar.
				if (!changeWrapper.isSbSpaceFromChanging()) {
					changeWrapper.setEdtSpaceFromChanging(true);
				}
			}
			
			/**
			 * Metoda je volana po editaci textu v editboxu
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field leaves the bar where it is, but the next step still stores
				// whatever Tools.convertEditTextToInt returns for it.
				if (!s.toString().equals("")) {
					if (changeWrapper.isEdtSpaceFromChanging()) {
						sbSpaceFrom.setProgress(Tools.convertEditTextToInt(s.toString()));
					}
				}
				
				changeWrapper.setSpaceFrom(Tools.convertEditTextToInt(s.toString()));
				
				// uprava velikosti do, pokud neni editovana a od je vetsi nebo rovna do
				if (changeWrapper.getSpaceFrom() >= changeWrapper.getSpaceTo()
						&& !changeWrapper.isSbSpaceToChanging()
						&& !changeWrapper.isEdtSpaceToChanging()) {
					updateSpaceTo(changeWrapper.getSpaceFrom());
				}
				
				// Cleared last, so the to watcher run by updateSpaceTo sees from as busy and does
				// not push back into it.
				changeWrapper.setEdtSpaceFromChanging(false);
			}
		});

		//uprava vstupu - zda je velikost do zmensena
		edtSpaceTo.setText(NumberFormat.getInstance().format(spaceTo));
		edtSpaceTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Tools.formatEditTextThousandSeparator(this, edtSpaceTo, s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Mirror of the from watcher: input counts as typed unless the to bar is being
				// dragged.
				if (!changeWrapper.isSbSpaceToChanging()) {
					changeWrapper.setEdtSpaceToChanging(true);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("")) {
					if (changeWrapper.isEdtSpaceToChanging()) {
						sbSpaceTo.setProgress(Tools.convertEditTextToInt(s.toString()));
					}
				}
				
				changeWrapper.setSpaceTo(Tools.convertEditTextToInt(s.toString()));
				
				// uprava velikosti od, pokud neni upravovana a je vetsi od velikosti do
				if (changeWrapper.getSpaceTo() <= changeWrapper.getSpaceFrom()
						&& !changeWrapper.isSbSpaceFromChanging()
						&& !changeWrapper.isEdtSpaceFromChanging()) {
					updateSpaceFrom(changeWrapper.getSpaceTo());
				}
				
				// Cleared last for the same reason as in the from watcher: the from watcher run by
				// updateSpaceFrom must see to as busy.
				changeWrapper.setEdtSpaceToChanging(false);
			}
		});

		sbSpaceFrom.setProgress(spaceFrom);
		sbSpaceFrom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The from bar counts as dragged only between start and stop of a touch.
				changeWrapper.setSbSpaceFromChanging(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbSpaceFromChanging(true);
			}

			/**
			 * Metoda upravuje velikost 'do', pokud je zvetsena velikost 'od'
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is false for programmatic setProgress calls, so only real drags get
				// through. setText runs the from watcher, which stores progress and may already
				// push to; the check below repeats that push without looking at the to flags.
				if (changeWrapper.isSbSpaceFromChanging() && fromUser) {					
					edtSpaceFrom.setText(NumberFormat.getInstance().format(progress));
					
					if (changeWrapper.getSpaceFrom() >= changeWrapper.getSpaceTo()) {
						updateSpaceTo(changeWrapper.getSpaceFrom());
					}
					
				}
			}
		});
		
		sbSpaceTo.setProgress(spaceTo);
		sbSpaceTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbSpaceToChanging(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changeWrapper.setSbSpaceToChanging(true);
			}

			/**
			 * Metoda upravuje velikost 'od', pokud je zmensena hodnota 'do'
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeWrapper.isSbSpaceToChanging() && fromUser) {
					// Only the text is changed because the bar already shows progress; the to
					// watcher stores the value in changeWrapper before the comparison below reads
					// it.
					updateEdtSpaceTo(progress);
					
					if (changeWrapper.getSpaceTo() <= changeWrapper.getSpaceFrom()) {
						updateSpaceFrom(changeWrapper.getSpaceTo());
					}
				}
			}
		});
	}

	@Override
	protected void doOnPositiveButtonClick() {
		super.doOnPositiveButtonClick();
		if (spaceDialogClickListener != null) {
			spaceDialogClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE, 
					changeWrapper.getSpaceFrom(), changeWrapper.getSpaceTo());
		}
	}

	@Override
	protected void doOnNegativeButtonClick() {
		super.doOnNegativeButtonClick();
		if (spaceDialogClickListener != null) {
			spaceDialogClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE, 
					changeWrapper.getSpaceFrom(), changeWrapper.getSpaceTo());
		}
	}
	
	/**
	 * Setting the text runs the from watcher, which treats it as typed and moves the bar; the
	 * setProgress here then repeats the same value.
	 */
	private void updateSpaceFrom(int newSpace) {
		edtSpaceFrom.setText(NumberFormat.getInstance().format(newSpace));
		sbSpaceFrom.setProgress(newSpace);
	}
	
	private void updateEdtSpaceTo(int spaceTo) {
		// NumberFormat.getInstance() uses the default locale, so 1500 becomes "1,500" in an
		// English locale.
		edtSpaceTo.setText(NumberFormat.getInstance().format(spaceTo));
	}
	
	/**
	 * Used when from pushes to; the to watcher stores the value and moves the bar, and the
	 * repeated setProgress is ignored by the to bar listener because fromUser is false.
	 */
	private void updateSpaceTo(int newSpace) {
		updateEdtSpaceTo(newSpace);
		sbSpaceTo.setProgress(newSpace);

	}
	
	
	public void setOnSpaceDialogClickListener(OnSpaceDialogClickListener spaceDialogClickListener) {
		this.spaceDialogClickListener = spaceDialogClickListener;
	}

	/**
	 * The edt flags are raised in beforeTextChanged and cleared at the end of afterTextChanged;
	 * the sb flags are raised between start and stop of a touch. A push to the other bound happens
	 * only while that bound's flags are false.
	 */
	private class ChangeWrapper {
		private boolean edtSpaceFromChanging = false;
		private boolean edtSpaceToChanging = false;
		private boolean sbSpaceFromChanging = false;
		private boolean sbSpaceToChanging = false;
		private int spaceFrom = 0;
		private int spaceTo = 0;
		/**
		 * @return the edtSpaceFromChanging
		 */
		public boolean isEdtSpaceFromChanging() {
			return edtSpaceFromChanging;
		}
		/**
		 * @param edtSpaceFromChanging the edtSpaceFromChanging to set
		 */
		public void setEdtSpaceFromChanging(boolean edtSpaceFromChanging) {
			this.edtSpaceFromChanging = edtSpaceFromChanging;
		}
		/**
		 * @return the edtSpaceToChanging
		 */
		public boolean isEdtSpaceToChanging() {
			return edtSpaceToChanging;
		}
		/**
		 * @param edtSpaceToChanging the edtSpaceToChanging to set
		 */
		public void setEdtSpaceToChanging(boolean edtSpaceToChanging) {
			this.edtSpaceToChanging = edtSpaceToChanging;
		}
		/**
		 * @return the sbSpaceFromChanging
		 */
		public boolean isSbSpaceFromChanging() {
			return sbSpaceFromChanging;
		}
		/**
		 * @param sbSpaceFromChanging the sbSpaceFromChanging to set
		 */
		public void setSbSpaceFromChanging(boolean sbSpaceFromChanging) {
			this.sbSpaceFromChanging = sbSpaceFromChanging;
		}
		/**
		 * @return the sbSpaceToChanging
		 */
		public boolean isSbSpaceToChanging() {
			return sbSpaceToChanging;
		}
		/**
		 * @param sbSpaceToChanging the sbSpaceToChanging to set
		 */
		public void setSbSpaceToChanging(boolean sbSpaceToChanging) {
			this.sbSpaceToChanging = sbSpaceToChanging;
		}
		/**
		 * @return the spaceFrom
		 */
		public int getSpaceFrom() {
			return spaceFrom;
		}
		/**
		 * @param spaceFrom the spaceFrom to set
		 */
		public void setSpaceFrom(int spaceFrom) {
			this.spaceFrom = spaceFrom;
		}
		/**
		 * @return the spaceTo
		 */
		public int getSpaceTo() {
			return spaceTo;
		}
		/**
		 * @param spaceTo the spaceTo to set
		 */
		public void setSpaceTo(int spaceTo) {
			this.spaceTo = spaceTo;
		}
	}
}
