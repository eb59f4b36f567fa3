/*
 * Backs the favourites list screen. It loads details for the favourite adverts in the background,
 * opens the detail screen for a tapped row, re-sorts the favourites through a sort dialog, and
 * hands a search result back to the caller. State shared with the screen lives in static
 * FavDataService and DataService fields and in the activity's progressdialog field. Background
 * work reports to the screen only through the Handler it is given, using message codes defined on
 * FavListActivity.
 */
package cz.zenneren.android.allegroreality.modules.list.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.dialogs.ProgressDlg;
import cz.zenneren.android.allegroreality.dialogs.SortDialog;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.detail.favoritedetail.FavoriteDetailActivity;
import cz.zenneren.android.allegroreality.modules.list.FavListActivity;
import cz.zenneren.android.allegroreality.modules.list.adapters.FavListAdapter;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;

import org.jetbrains.annotations.Nullable;

public class FavListService {

    /**
     * Both fields hold the same activity. context is used for strings, dialogs and intents.
     * parentActivity gives access to the progressdialog field and to calls such as
     * startActivityForResult and finish.
     */
    private Context context;
    private FavListActivity parentActivity;

    public FavListService(FavListActivity parentActivity) {
        this.parentActivity = parentActivity;
        this.context = parentActivity;
    }

    /**
     * Nacte detaily oblibenych inzeratu
     */
    public void loadAdvertDetails(final Handler handler) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Removing non-favourites first means the detail load on the next line, and
                    // anything else reading the shared adverts, only sees adverts still marked
                    // favourite.
                    FavDataService.adverts.deleteAllNotFavorite();                                                          //Smazat neoblibene
                    FavDataService.loadFavoriteDetails(context, FavDataService.adverts.getAdvertList(), DataService.memoryBitmapCache);
                    // interrupted() is the static Thread method, tested here on the worker thread,
                    // and it clears the flag it reads. When it reports an interrupt, nothing is
                    // posted to the handler.
                    if (!interrupted()) handler.sendEmptyMessage(FavListActivity.THREAD_LOAD_DETAILS);
                } catch (final Exception e) {
                    if (!interrupted()) {
                        handler.sendMessage(ExceptionFactory.createExceptionMessage(handler, context.getString(R.string.favLoadAdvertDetailErrorTitle), context.getString(R.string.favLoadAdvertDetailErrorMessage), e));
                    }
                }
            }
        };
        // The dialog is created and stored on the activity before start(), so it already exists
        // when the worker's first message can reach the handler. The dialog also receives the
        // thread object itself.
        parentActivity.progressdialog = ProgressDlg.showCancelableWaitProgressDialog(context, R.string.favLoadAdvertDetailProgress, thread);
        thread.start();
    }


    /**
     * Spusteni detailu
     */
    public void startDetailActivity(int position) {
        // The position goes into a nested Bundle under DETAIL_PARAMS, together with the _FROM_LIST
        // origin marker. The detail screen's result comes back to FavListActivity under
        // DETAIL_ACT_REQUEST_CODE.
        Intent intent = new Intent(context, FavoriteDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FavListActivity.LIST_POSITION, position);
        bundle.putString(StartActRequestEnum.START_ACT_REQUEST_ENUM, StartActRequestEnum._FROM_LIST.toString());
        intent.putExtra(FavListActivity.DETAIL_PARAMS, bundle);
        parentActivity.startActivityForResult(intent, FavListActivity.DETAIL_ACT_REQUEST_CODE);
    }

    //------------------------------------------------------------
    //Metody pro komunikaci
    //------------------------------------------------------------

    /**
     * Nastaveni jineho razeni
     */
    public void sortBy(final FavListAdapter adapter) {
        // The dialog is preselected through getFavSortEnum, and the choice is stored through
        // setFavSortEnum. These are not the accessors that the main list uses.
        SortEnum sortEnum = AppFactory.getFavSortEnum(context);
        SortDialog.showDialog(context, DataService.sortEnums, sortEnum, new SortDialog.OnSortEnumSelectListener() {
            @Override
            public void onSelect(DialogInterface dialogInterface, @Nullable SortEnum sortEnum, @Nullable LatLng myPosition, @Nullable String provider, @Nullable String address) {
                // A null choice changes nothing: neither the preference nor the order.
                if (sortEnum != null) {
                    AppFactory.setFavSortEnum(context, sortEnum);

                    //Seradit vsechny oblibene inzeraty
                    FavDataService.adverts.getAdvertList().sortBy(sortEnum, myPosition);
                    // Favourites are re-sorted locally and the adapter is told to redraw. No new
                    // search request is run, unlike the main list's sort.
                    adapter.notifyDataSetChanged();

                    //Zobrazit Toast s provideme, kteremu se posilala pozice pro reseni
                    if (provider != null) {
                        String msg = null;
                        // An address takes priority. With both provider and address set, the toast
                        // shows the sortAddress text followed by the address. With only the
                        // network provider, a provider notice is shown. Any other provider without
                        // an address shows no toast.
                        if (address != null) {
                            msg = AppFactory.getResourceString(R.string.sortAddress) + " " + address;
                            AppFactory.showToastMessage(context, msg, Toast.LENGTH_LONG);
                        } else {
                            if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                                msg = AppFactory.getResourceString(R.string.search_sourceLocation_Provider);
                                AppFactory.showToastMessage(context, msg, Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Zpracovani dat z vyhledavani
     */
    public void doSearch(Intent data) {
        // data must not be null. The search string and the search map are copied into a fresh
        // result intent, and finish() returns them with RESULT_OK to the activity that started the
        // favourites list.
        Intent intent = new Intent();

        //predat zpet vyhledavaci retezec
        intent.putExtra("SEARCH_REQUEST", data.getStringExtra("SEARCH_REQUEST"));
        //predat zpet celou mapu
        SearchFactory.copySearchMapToIntent(data, intent);
        parentActivity.setResult(Activity.RESULT_OK, intent);
        parentActivity.finish();
    }

}
