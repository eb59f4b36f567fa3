/*
 * A sort picker that shows the same list as SortDialog. On confirm it reports the checked sort at
 * once with no location lookup, even for distance sorts.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.SortEnum;

public class SearchSortDialog extends SortDialog {

    public SearchSortDialog(Context context, int titleResId, int iconResId, SortEnum[] sortEnums, SortEnum selected) {
        super(context, titleResId, iconResId, sortEnums, selected);
    }

    public static void showDialog(Context context, SortEnum[] sortEnums, SortEnum selected, OnSortEnumSelectListener listener) {
        SortDialog dialog = new SearchSortDialog(context, R.string.sort_by, R.drawable.dialogicon, sortEnums, selected);
        dialog.setOnSortEnumSelectListener(listener);
        dialog.show();
    }

    @Override
    protected void doOnPositiveButtonClick() {
        // Rows were built in sortEnums order, so the checked position indexes sortEnumList
        // directly. The dialog is dismissed before the callback, and the callback's location,
        // provider and address are always null.
        SortEnum sortEnum = sortEnumList.get(listView.getCheckedItemPosition());

        dismiss();
        if (sortEnumSelectListener != null) {
            sortEnumSelectListener.onSelect(dialog, sortEnum, null, null, null);
        }
    }
}
