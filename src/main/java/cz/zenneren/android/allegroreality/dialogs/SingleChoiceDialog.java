/*
 * A list dialog with radio-style single selection over a list of strings, built on BaseDialog. The
 * list and the preselected index must be set before the dialog starts, because doBeforeStart
 * builds the adapter from them. The mode sets the footer and how a choice is reported. In _CLOSE
 * and _NO_FOOTER a row tap dismisses the dialog and reports BUTTON_POSITIVE with the tapped
 * position. In _CONFIRM a tap only checks the row, and the accept button reports the checked
 * position. The close button reports BUTTON_NEGATIVE with -1.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;

import java.util.Arrays;
import java.util.List;

public class SingleChoiceDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    public SingleChoiceDialog(Context context) {
        super(context);
    }

    public SingleChoiceDialog(Context context, int titleResId, int iconResId) {
        super(context, titleResId, iconResId);
    }

    public SingleChoiceDialog(Context context, int titleResId, int iconResId, SingleChoiceDialogMode dialogMode) {
        super(context, titleResId, iconResId);

        this.dialogMode = dialogMode;
    }

    public SingleChoiceDialog(Context context, int titleResId, int iconResId, SingleChoiceDialogMode dialogMode, List<String> list) {
        super(context, titleResId, iconResId);

        this.dialogMode = dialogMode;
        this.list = list;
    }

    public SingleChoiceDialog(Context context, int titleResId, int iconResId, List<String> list) {
        super(context, titleResId, iconResId);

        this.list = list;
    }

    protected ListView listView;
    protected List<String> list;

    /**
     * _CONFIRM inflates the confirm footer, _CLOSE the close footer, and _NO_FOOTER no footer.
     * Each footer button found by id is wired in doBeforeStart.
     */
    public enum SingleChoiceDialogMode {
        _CONFIRM,
        _CLOSE,
        _NO_FOOTER,
    }

    /**
     * Stays _CLOSE unless a constructor sets a mode, so the constructors that take only a list
     * give tap-to-choose dialogs.
     */
    protected SingleChoiceDialogMode dialogMode = SingleChoiceDialogMode._CLOSE;
    /**
     * The row to check when the list is built. It stays -1 unless setItemIndex is called before
     * the dialog starts.
     */
    protected int itemIndex = -1;
    /**
     * Picks the row layout in getItemLayoutResId, so it must be set before the dialog starts.
     */
    protected boolean onlyText = false;

    @Override
    protected View getBodyView() {
        return View.inflate(getContext(), R.layout.list_view, null);
    }

    @Override
    protected View getFooterView() {
        View view = null;
        if (dialogMode == SingleChoiceDialogMode._CONFIRM)
            view = View.inflate(getContext(), R.layout.confirm_dialog_footer, null);
        else if (dialogMode == SingleChoiceDialogMode._CLOSE)
            view = View.inflate(getContext(), R.layout.close_dialog_footer, null);
        return view;
    }

    @Override
    protected void doBeforeStart() {
        super.doBeforeStart();

        listView = (ListView) bodyView.findViewById(R.id.list);
        // listView is null if the layout lacks the list id. In that case no adapter, listener or
        // checked row is set.
        if (listView != null) {
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), getItemLayoutResId(), list);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(SingleChoiceDialog.this);
            // This shows the preselected row as checked. With CHOICE_MODE_SINGLE a later tap moves
            // the check, and the accept button reads the moved check.
            listView.setItemChecked(itemIndex, true);
        }

        // The footer is hidden only in _NO_FOOTER. In the other modes the buttons below get click
        // handlers if their layout contains them.
        setFooterVisible(dialogMode != SingleChoiceDialogMode._NO_FOOTER);
        Button btn = (Button) footerView.findViewById(R.id.btn_footer_accept);
        if (btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doOnPositiveButtonClick();
                }
            });
        btn = (Button) footerView.findViewById(R.id.btn_footer_close);
        if (btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOnNegativeButtonClick();
                }
            });
    }

    /**
     * Dismisses first, then passes the checked position. That position is still the preselected
     * row if the user tapped nothing.
     */
    protected void doOnPositiveButtonClick() {
        dismiss();
        if (singleChoiceDialogListener != null) {
            singleChoiceDialogListener.onSingleChoiceDialog(dialog, Dialog.BUTTON_POSITIVE, listView.getCheckedItemPosition());
        }
    }

    protected void doOnNegativeButtonClick() {
        dismiss();
        if (singleChoiceDialogListener != null) {
            // -1 stands for no choice, so listeners must not use it as an index.
            singleChoiceDialogListener.onSingleChoiceDialog(dialog, Dialog.BUTTON_NEGATIVE, -1);
        }
    }

    protected int getItemLayoutResId() {
        return (onlyText) ? R.layout.select_dialog_singlechoice_onlytext : R.layout.select_dialog_singlechoice;
    }

    private OnSingleChoiceDialogListener singleChoiceDialogListener = null;

    public void setOnSingleChoiceDialogListener(OnSingleChoiceDialogListener singleChoiceDialogListener) {
        this.singleChoiceDialogListener = singleChoiceDialogListener;
    }

    public interface OnSingleChoiceDialogListener {
        void onSingleChoiceDialog(Dialog dialog, int which, int itemPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In _CONFIRM a tap only moves the check mark, and the choice waits for the accept button.
        if (dialogMode == SingleChoiceDialogMode._CLOSE
                || dialogMode == SingleChoiceDialogMode._NO_FOOTER)
        {
            dismiss();
            if (singleChoiceDialogListener != null)
                singleChoiceDialogListener.onSingleChoiceDialog(SingleChoiceDialog.this, Dialog.BUTTON_POSITIVE, position);
        }
    }

    public void setSingleChoiceItems(String[] items) {
        // Arrays.asList wraps the array as a fixed-size list. The new items take effect only if
        // this is called before the dialog starts, because the adapter is built then.
        list = Arrays.asList(items);
    }

    public void setSingleChoiceItems(int itemsResId) {
        list = Arrays.asList(getContext().getResources().getStringArray(itemsResId));
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setOnlyText(boolean onlyText) {
        this.onlyText = onlyText;
    }

    private class SingleChoiceAdapter extends ArrayAdapter<String> {
        private Context context;
        private int resId;

        public SingleChoiceAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;
            this.resId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            SingleChoiceRowWrapper wrapper;
            // The ListView reuses rows. A new row gets a wrapper stored as its tag, and a recycled
            // row reuses that tag, so text1 is looked up once per row.
            if (row == null) {
                row = View.inflate(context, resId, null);
                wrapper = new SingleChoiceRowWrapper(row);
                row.setTag(wrapper);
            } else
                wrapper = (SingleChoiceRowWrapper) row.getTag();

            if (wrapper.getTitle() != null)
                wrapper.getTitle().setText(getItem(position));

            return row;
        }
    }

    protected class SingleChoiceRowWrapper {
        View base;
        TextView title;

        protected SingleChoiceRowWrapper(View base) {
            this.base = base;
        }

        public TextView getTitle() {
            // Looked up on first use and cached afterwards. The title can be null for row layouts
            // without text1, which getView checks for.
            if (title == null)
                title = (TextView) base.findViewById(R.id.text1);
            return title;
        }
    }
}
