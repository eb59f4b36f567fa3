/*
 * Supplies list rows that each show a caption, a check mark taken from a parallel boolean array
 * and, where given, an icon from a parallel array of drawable ids. Rows are recycled through
 * convertView. A ViewWrapper kept in each row's tag caches the row's child views, so each lookup
 * runs at most once per row view.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cz.zenneren.android.allegroreality.R;

/**
 * The type parameter named CharSequence hides java.lang.CharSequence inside this class, so the
 * superclass and the constructor cast use the fully qualified name.
 */
public class IconArrayAdapter <CharSequence> extends ArrayAdapter<java.lang.CharSequence> {

	private Context mContext = null;
	private int[] mIconItemIds = null;
	/**
	 * Stored as the same array the caller passed, indexed by position like the items. It must be
	 * at least as long as the item list, or getView fails.
	 */
	private boolean[] mCheckedItems = null;
	
	class ViewWrapper {
        View base;
        ImageView icon = null;
        CheckedTextView checkedTextView = null;

        ViewWrapper(View base) {
            this.base = base;
        }

        CheckedTextView getCheckedTextView() {
        	if (checkedTextView == null) {
                checkedTextView = (CheckedTextView) base.findViewById(R.id.text1);
        	}
        	return checkedTextView;
        }

        ImageView getIcon() {
        	if (icon == null) {
                icon = (ImageView) base.findViewById(R.id.sidmIcon);
        	}
        	return icon;
        }
    }

	/**
	 * textViewResourceId goes only to ArrayAdapter; getView inflates its own row layout instead.
	 */
	public IconArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, boolean[] checkedItems, int[] iconItemIds) {
		super(context, textViewResourceId, (java.lang.CharSequence[]) objects);
		mContext = context;
		mIconItemIds = iconItemIds;
		mCheckedItems = checkedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewWrapper wrapper = null;

        // A new row is inflated and given a wrapper, while a recycled row reuses the wrapper from
        // its tag.
        if (row == null) {
            row = View.inflate(mContext, R.layout.select_icondialog_multichoice, null);
            wrapper = new ViewWrapper(row);
            row.setTag(wrapper);
        } else {
            wrapper = (ViewWrapper) row.getTag();
        }

        wrapper.getCheckedTextView().setText(getItem(position));
        wrapper.getCheckedTextView().setChecked(mCheckedItems[position]);
        // Icons are optional: with a null array, or for rows beyond the array's length, no image
        // is set, so a recycled row keeps whatever icon it already showed.
        if (mIconItemIds != null && position < mIconItemIds.length) {
            wrapper.getIcon().setImageResource( mIconItemIds[position]);
        }
        return row;
    }
	
}
