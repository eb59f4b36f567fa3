/*
 * A confirm-mode single-choice dialog for picking a SortEnum, which it reports to an
 * OnSortEnumSelectListener. doBeforeStart builds the captions and the preselected row from the
 * enum array. Confirming a distance sort first looks up the device location through MyLocation
 * behind a cancelable progress dialog. It then reports the sort with coordinates, provider and a
 * reverse-geocoded address. Other sorts are reported at once with null location data, and the
 * negative button reports a null sort.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.MyLocation;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SortDialog extends SingleChoiceDialog {
    private SortEnum[] sortEnums;
    private SortEnum selected;
    protected List<SortEnum> sortEnumList;

    public SortDialog(Context context, int titleResId, int iconResId, SortEnum[] sortEnums, SortEnum selected) {
        super(context, titleResId, iconResId, SingleChoiceDialogMode._CONFIRM);

        this.sortEnums = sortEnums;
        this.selected = selected;
    }

    public static void showDialog(Context context, SortEnum[] sortEnums, SortEnum selected, OnSortEnumSelectListener listener) {
        SortDialog dialog = new SortDialog(context, R.string.sort_by, R.drawable.dialogicon, sortEnums, selected);
        dialog.setOnSortEnumSelectListener(listener);
        dialog.show();
    }

    @Override
    protected void doBeforeStart() {
        // Must run before super.doBeforeStart, which builds the adapter from list and checks
        // itemIndex. For example, sortEnums {A, B, C} with selected B give three captions in that
        // order and itemIndex 1.
        String[] items = new String[sortEnums.length];
        for (int i = 0; i < sortEnums.length; i++)
            items[i] = String.valueOf(getContext().getText(sortEnums[i].getCaptionId()));

        list = Arrays.asList(items);

        sortEnumList = Arrays.asList(sortEnums);
        // indexOf gives -1 when selected is null or not in the array, which leaves itemIndex at
        // -1.
        int selIndex = sortEnumList.indexOf(selected);
        setItemIndex(selIndex);

        super.doBeforeStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The constructor sets _CONFIRM, so this branch runs only if dialogMode is changed later.
        // Otherwise a tap just checks the row.
        if (dialogMode == SingleChoiceDialogMode._CLOSE
                || dialogMode == SingleChoiceDialogMode._NO_FOOTER) {
            dismiss();

            // The ListView checks the tapped row before calling this listener, so the checked
            // position equals position.
            SortEnum sortEnum = sortEnumList.get(listView.getCheckedItemPosition());
            if (sortEnumSelectListener != null)
                sortEnumSelectListener.onSelect(SortDialog.this, sortEnum, null, null, null);
        }
    }

    @Override
    protected void doOnPositiveButtonClick() {
        SortEnum sortEnum = sortEnumList.get(listView.getCheckedItemPosition());
        // The sort dialog stays open while the location is looked up, and it closes only when a
        // location arrives.
        if(sortEnum == SortEnum._DISTANCE_ASC || sortEnum == SortEnum._DISTANCE_DESC){
            // remembered for the location callback
            selectedItemWrapper.setItem(listView.getCheckedItemPosition());
            findMyLocation(sortEnumSelectListener);
        } else{
            dismiss();
            if (sortEnumSelectListener != null) {
                sortEnumSelectListener.onSelect(SortDialog.this, sortEnum, null, null, null);
            }
        }
    }

    @Override
    protected void doOnNegativeButtonClick() {
        // Uses cancel rather than dismiss, and the null sort tells the listener that nothing was
        // chosen.
        cancel();
        if (sortEnumSelectListener != null)
            sortEnumSelectListener.onSelect(SortDialog.this, null, null, null, null);
    }

    private void findMyLocation(final OnSortEnumSelectListener listener) {
        // A new MyLocation is created for each request, and pressing Back on the progress dialog
        // stops it.
        final MyLocation myLocation = new MyLocation();
        final ProgressDialog searchProgressDialog = ProgressDlg.showCancelableWaitProgressDialog(getContext(), R.string.searchingGPSLocation
                , new ProgressDlg.OnCancelListener() {
            @Override
            public void OnCancel() {
                myLocation.stop();
            }
        });

        myLocation.init(getContext(), new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                searchProgressDialog.dismiss();

                if (location != null) {
                    dismiss();
                    // The address comes from the same coordinates that are reported. The sort
                    // comes from the index stored before the search began.
                    String address = LocationTools.getAddressFromGPS(getContext(), location.getLatitude(), location.getLongitude());
                    listener.onSelect(dialog, sortEnumList.get(selectedItemWrapper.getItem()),
                            new LatLng(location.getLatitude(), location.getLongitude()), location.getProvider(), address
                    );
                } else {
                    // When no location is found the sort dialog stays open, so the user can
                    // confirm again or choose another sort.
                    Dialogs.showException(getContext(),
                            getContext().getResources().getString(R.string.errorTitle),
                            getContext().getResources().getString(R.string.search_sourceLocation_NO_GPS),
                            ""
                    );
                }
            }
        });
    }

    /**
     * Holds the checked row between the confirm click and the location callback. It stays -1 until
     * a distance sort is confirmed.
     */
    protected SelectedItemWrapper selectedItemWrapper = new SelectedItemWrapper();

    protected class SelectedItemWrapper {
        public int getItem() {
            return item;
        }

        public void setItem(int item) {
            this.item = item;
        }

        private int item = -1;
    }

    protected OnSortEnumSelectListener sortEnumSelectListener = null;

    public void setOnSortEnumSelectListener(OnSortEnumSelectListener sortEnumSelectListener) {
        this.sortEnumSelectListener = sortEnumSelectListener;
    }

    public interface OnSortEnumSelectListener {
        /**
         * A null sortEnum means the dialog was cancelled. Location, provider and address are
         * non-null only for a distance sort with a found location.
         */
        void onSelect(DialogInterface dialog, @Nullable SortEnum sortEnum, @Nullable LatLng location, @Nullable String provider, @Nullable String address);
    }
}
