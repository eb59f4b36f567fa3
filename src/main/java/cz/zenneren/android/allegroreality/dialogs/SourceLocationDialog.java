/*
 * A single-choice dialog that lists where a location should come from. It shows one string array
 * when opened from the map and another otherwise. A row tap is turned into a SourceLocationEnum
 * through SourceLocationEnum.getEnum with the same isFromMap flag, so the position maps into the
 * set of options that was shown.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;

import java.util.Arrays;
import java.util.List;

public class SourceLocationDialog extends SingleChoiceDialog {
    public SourceLocationDialog(Context context) {
        super(context);
    }

    public SourceLocationDialog(Context context, int titleResId, int iconResId) {
        super(context, titleResId, iconResId);
    }

    public SourceLocationDialog(Context context, int titleResId, int iconResId, SingleChoiceDialogMode dialogMode) {
        super(context, titleResId, iconResId, dialogMode);
    }

    public SourceLocationDialog(Context context, int titleResId, int iconResId, SingleChoiceDialogMode dialogMode, List<String> list) {
        super(context, titleResId, iconResId, dialogMode, list);
    }

    public SourceLocationDialog(Context context, int titleResId, int iconResId, List<String> list) {
        super(context, titleResId, iconResId, list);
    }

    private boolean isFromMap = false;

    public static void showDialog(Context context, boolean isFromMap, SourceLocationEnum selectedSourceLocation,
                                  OnSourceLocationClickListener listener)
    {
        String[] locations;
        if(isFromMap){
            locations = context.getResources().getStringArray(R.array.source_location_from_map);
        } else{
            locations = context.getResources().getStringArray(R.array.source_location);
        }
        // Title and icon ids are 0. This constructor keeps the default _CLOSE mode, so a tap both
        // dismisses the dialog and makes the choice.
        SourceLocationDialog dialog = new SourceLocationDialog(context, 0, 0,
                Arrays.asList(locations));

        // Set after construction but before show, so the flag is in place before any tap.
        dialog.isFromMap = isFromMap;

        dialog.setOnSourceLocationClickListener(listener);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In _CLOSE and _NO_FOOTER the superclass dismisses and notifies the single-choice
        // listener, which showDialog never sets.
        super.onItemClick(parent, view, position, id);

        // This callback fires on every tap in any mode, after the superclass handling.
        if (sourceLocationClickListener != null)
            sourceLocationClickListener.onClick(dialog, SourceLocationEnum.getEnum(position, isFromMap));
    }

    private OnSourceLocationClickListener sourceLocationClickListener = null;

    public void setOnSourceLocationClickListener(OnSourceLocationClickListener sourceLocationClickListener) {
        this.sourceLocationClickListener = sourceLocationClickListener;
    }

    public interface OnSourceLocationClickListener {
        void onClick(DialogInterface dialog, SourceLocationEnum sourceLocation);
    }
}
