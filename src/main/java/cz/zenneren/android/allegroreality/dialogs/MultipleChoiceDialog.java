/*
 * Shows a list of strings with a check box per row. It returns the indexes of the checked strings
 * to a listener on the positive button, or null on the negative one. The strings and the initially
 * checked indexes must be set before doBeforeStart, which builds the list, applies them and
 * registers the dialog as the item click handler. With firstItemChecksOthers, an extra header row
 * toggles all rows. List positions then run one ahead of string indexes, and every conversion
 * between the two adds or subtracts that offset.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class MultipleChoiceDialog extends BaseConfirmDialog implements AdapterView.OnItemClickListener {

	public interface OnMultipleChoiceDialogListener {
		public void onMultipleChoiceDialog(MultipleChoiceDialog multipleChoiceDialog, int which, int[] checkedIds);
	}
	
	protected List<String> list;
	protected int[] checkedIds;
	protected ListView listView;
	
	/**
	 * When true, a header row showing firstItemResId is kept checked when every string row is
	 * checked, and clicking it checks or unchecks all rows.
	 */
	protected boolean firstItemChecksOthers = false;
	protected int firstItemResId;
	
	protected OnMultipleChoiceDialogListener multipleChoiceDialogListener = null;
	
	public MultipleChoiceDialog(Context context) {
		super(context);
	}

	public MultipleChoiceDialog(Context context, int titleResId, int drawableResId) {
		super(context, titleResId, drawableResId);
	}
	
	public MultipleChoiceDialog(Context context, int titleResId, int drawableResId, boolean firstItemChecksOthers, int firstItemResId) {
		super(context, titleResId, drawableResId);
		this.firstItemChecksOthers = firstItemChecksOthers;
		this.firstItemResId = firstItemResId;
	}

	@Override
	protected View getBodyView() {
		return View.inflate(getContext(), R.layout.list_view, null);
	}

	@Override
	protected void doBeforeStart() {
		super.doBeforeStart();
		listView = (ListView) bodyView.findViewById(R.id.list);	
		if (listView != null) {
			MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(getContext(), getItemLayoutResId(), list);
			if (firstItemChecksOthers) {
				// The header is inflated from the same row layout as the items so it looks like
				// one of them. Its text is the resource id given to the constructor.
				View v = View.inflate(getContext(), getItemLayoutResId(), null);
				CheckedTextView title = (CheckedTextView) v.findViewById(R.id.text1);
				title.setText(firstItemResId);				
				listView.addHeaderView(v);
			}
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);		
			// ListView.setAdapter clears check states, so the initial items are checked only after
			// the adapter is set.
			setItemsChecked(checkedIds);
			listView.setOnItemClickListener(this);
		}
	}

	private int getItemLayoutResId() {		
		return R.layout.select_dialog_multichoice;
	}

	public void setOnMultipleChoiceDialogListener(OnMultipleChoiceDialogListener multipleChoiceDialogListener) {
		this.multipleChoiceDialogListener = multipleChoiceDialogListener;
	}
	
	public int[] getCheckedIds() {
		List<Integer> integerList = new ArrayList<Integer>();
		int start = 0;
		if (firstItemChecksOthers) {
			start = 1;
		}
		// The ListView count includes the header, so the loop starts past it. With a header and
		// strings A, B, C, checked positions 1 and 3 give {0, 2}. Needs the listView created in
		// doBeforeStart.
		for (int i = start; i < listView.getCount(); i++) {
			if (listView.isItemChecked(i)) {
				integerList.add(i - start);
			}
		}
		return ArrayUtils.toPrimitive(integerList.toArray(new Integer[integerList.size()]));
	}
	
	public void setCheckedIds(int[] checkedIds) {
		this.checkedIds = checkedIds;
	}
	
	private void setItemsChecked(int[] ids) {
		int iOffset = 0;
		if (firstItemChecksOthers) {
			iOffset = 1;
		}

		// Null or empty ids check nothing. Each id is shifted by the header offset, so ids {0, 2}
		// check positions 1 and 3.
		if (ids != null && ids.length > 0) {
			for (int i : ids) {
				listView.setItemChecked(i + iOffset, true);
			}
		}
		checkAllChecked();
	}
	
	public void setMultipleChoiceItems(String[] items) {
		// Arrays.asList uses the given array as the list's fixed-size backing store.
		list = Arrays.asList(items);
	}
	
	public void setMultipleChoiceItems(int itemsResId) {
		list = Arrays.asList(getContext().getResources().getStringArray(itemsResId));
	}
	
	@Override
	protected void doOnPositiveButtonClick() {
		super.doOnPositiveButtonClick();
		if (multipleChoiceDialogListener != null) multipleChoiceDialogListener.onMultipleChoiceDialog(this, BaseDialog.BUTTON_POSITIVE, getCheckedIds());
	}

	@Override
	protected void doOnNegativeButtonClick() {
		super.doOnNegativeButtonClick();
		if (multipleChoiceDialogListener != null) multipleChoiceDialogListener.onMultipleChoiceDialog(this, BaseDialog.BUTTON_NEGATIVE, null);
	}
	
	public void setFirstItemChecksOthers(boolean firstItemChecksOthers) {
		this.firstItemChecksOthers = firstItemChecksOthers;
	}

	private class MultipleChoiceAdapter extends ArrayAdapter<String> {

        private Context context;
        private int resId;

        public MultipleChoiceAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            resId = textViewResourceId;
		}

        /**
         * Rows are reused. A new row gets a wrapper stored as its tag, a recycled row reuses that
         * tag, and only the text is set for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View row = convertView;
	        MultipleChoiceRowWrapper wrapper = null;
	        if (row == null) {
	            row = View.inflate(context, resId, null);
	            wrapper = new MultipleChoiceRowWrapper(row);
	            row.setTag(wrapper);
	        } else {
	            wrapper = (MultipleChoiceRowWrapper) row.getTag();
	        }
	        if (wrapper.getTitle() != null) wrapper.getTitle().setText(this.getItem(position));
	        return row;    	
        }
      
        private class MultipleChoiceRowWrapper {

			View base;
			CheckedTextView title;
			
			private MultipleChoiceRowWrapper(View base) {
				this.base = base;
			}
			
			/**
			 * Looks the text view up once and caches it, so recycled rows skip findViewById.
			 */
			public TextView getTitle() {
				if (title == null) {
					title = (CheckedTextView) base.findViewById(R.id.text1);
				}
				return title;
			}		
        }
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Without the header, the list's own multiple-choice handling is enough, so nothing more
		// is done.
		if (firstItemChecksOthers) {
			boolean checked = listView.isItemChecked(pos);
			// Position 0 is the header: its new checked state is copied to every row, header
			// included.
			if (pos == 0) {
				// první položka - všechno označit
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, checked);
				}
			} else {
				checkAllChecked();
			}
		}
	}
	
	/**
	 * Brings the header in line with the string rows after any change that could alter whether all
	 * of them are checked.
	 */
	private void checkAllChecked() {
		if (firstItemChecksOthers) {
			if (areAllItemsChecked()) {
				listView.setItemChecked(0, true);
			} else {
				listView.setItemChecked(0, false);
			}
		}
	}
	
	/**
	 * Starts past the header. With no strings the loop is empty and the result is true, so the
	 * header ends up checked.
	 */
	private boolean areAllItemsChecked() {
		int start = 0;
		if (firstItemChecksOthers) {
			start = 1;
		}
		for (int i = start; i < listView.getCount(); i++) {
			if (!listView.isItemChecked(i)) {
				return false;
			}
		}
		return true;
	}
}
