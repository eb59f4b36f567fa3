/*
 * Backs the main advert list screen. It opens an advert's detail, refreshes the list after new
 * search data arrives, loads one advert's details on demand, and runs searches, including a fresh
 * search when the sort changes. Searches and detail loads run on worker threads behind a
 * cancelable progress dialog and report only through the Handler passed in, with message codes
 * defined on MainListActivity. The last request and the paging offset live in static DataService
 * fields, so setSortBy rebuilds the request from them before calling doSearch.
 */
package cz.zenneren.android.allegroreality.modules.list.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertListArrayObject;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.ProgressDlg;
import cz.zenneren.android.allegroreality.dialogs.SortDialog;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.list.MainListActivity;
import cz.zenneren.android.allegroreality.modules.list.adapters.MainListAdapter;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.tools.NetworkTools;
import cz.zenneren.android.allegroreality.tools.StringTools;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class MainListService {

    /**
     * Both fields hold the same activity. context is used for strings, dialogs and intents, while
     * parentActivity is used for the progressdialog field and for startActivityForResult.
     */
    private Context context;
    private MainListActivity parentActivity;

    public MainListService(MainListActivity parentActivity) {
        this.parentActivity = parentActivity;
        this.context = parentActivity;
    }

    /**
     * Spusteni detailu
     */
    public void startDetailActivity(int position) {
        // This uses the same nested-Bundle layout as the favourites list, but the keys come from
        // AdvertDetailActivity. The result returns under MainListActivity.DETAIL_ACT_REQUEST_CODE.
        Intent intent = new Intent(context, AdvertDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(AdvertDetailActivity.LIST_POSITION, position);
        bundle.putString(StartActRequestEnum.START_ACT_REQUEST_ENUM, StartActRequestEnum._FROM_LIST.toString());
        intent.putExtra(AdvertDetailActivity.DETAIL_PARAMS, bundle);
        parentActivity.startActivityForResult(intent, MainListActivity.DETAIL_ACT_REQUEST_CODE);
    }

    //------------------------------------------------------------

    /**
     * Nastavi nova data do adapteru
     */
    public void setNewDataToAdapter(ListView listView, MainListAdapter adapter) {
        //Jestli adverts neobsahuje ani jeden inzerat, zobrazit dlg dotaz na novy search
        if (DataService.adverts.getAdvertList().size() > 0) {
            // The steps run in this order: the image loader cache is cleared, the list is scrolled
            // to row 0, and then the adapter is notified. The redraw therefore starts at the top
            // with an empty image cache. Both notify calls are made so the ListView rebuilds its
            // rows.
            adapter.imageLoader.clearCache();
            listView.setSelection(0);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
            listView.refreshDrawableState();
        } else {
            // When the result holds no adverts, the list is left as it is and the user is asked
            // about a new search instead.
            Dialogs.showConfirmDialog(context, context.getString(R.string.search_afterDialogTitle), context.getString(R.string.search_afterDialogMsg),
                    context.getString(R.string.dialog_btn_cancel), context.getString(R.string.search_afterDialogPositiveBtn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a click reported as BUTTON_NEGATIVE opens the search activity,
                            // with SEARCH_ACT_REQUEST_CODE and the _FROM_LIST origin. Any other
                            // click starts nothing.
                            if (which == DialogInterface.BUTTON_NEGATIVE)
                                AppFactory.executeSearchActivity(context, MainListActivity.SEARCH_ACT_REQUEST_CODE, StartActRequestEnum._FROM_LIST);
                        }
                    });
        }
    }

    /**
     * Nacte podrobnosti k inzeratu
     */
    public void startLoadDetail(final int index, final Handler handler) {
        //Jestli jsou uz podrobnosti nacteny, tak je jiz nebudu znovu nacitat
        if (DataService.adverts.getAdvertDetailObject(index) == null) {
            // Without a network connection, or when the details for this index are already loaded,
            // nothing happens: no dialog, no thread and no handler message.
            if (NetworkTools.checkNetworkAvailable(context)) {
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            DataService.adverts.getAdvertList().loadAdvertDetail(context, index);
                            if (!interrupted()) {
                                // obtainMessage takes a Message bound to this handler. arg1
                                // carries the index so the handler knows which row's details
                                // arrived. For example, index 3 is sent as
                                // what=THREAD_LOAD_DETAIL, arg1=3.
                                Message msg = handler.obtainMessage();
                                msg.what = MainListActivity.THREAD_LOAD_DETAIL;
                                msg.arg1 = index;
                                handler.sendMessage(msg);
                            }
                        } catch (final Exception e) {
                            // Failures reach the same handler as a message built by
                            // ExceptionFactory with the detail-load title and text. This catch
                            // does not test interrupted() first.
                            handler.sendMessage(ExceptionFactory.createExceptionMessage(handler, context.getString(R.string.loadAdvertDetailErrorTitle), context.getString(R.string.loadAdvertDetailErrorMessage), e));
                        }
                    }
                };
                parentActivity.progressdialog = ProgressDlg.showCancelableWaitProgressDialog(context, R.string.loadAdvertDetailProgress, thread);
                thread.start();
            }
        }
    }

    //------------------------------------------------------------
    //Metody pro komunikaci
    //------------------------------------------------------------

    /**
     * Nastaveni jineho razeni
     */
    public void setSortBy(final Handler handler) {
        // The stored main-list sort preselects the dialog. The onSelect parameter of the same name
        // shadows this local, so the code inside uses the user's choice.
        final SortEnum sortEnum = AppFactory.getSortEnum(context);
        SortDialog.showDialog(context, DataService.sortEnums, sortEnum, new SortDialog.OnSortEnumSelectListener() {
            @Override
            public void onSelect(DialogInterface dialogInterface, @Nullable SortEnum sortEnum, @Nullable LatLng myPosition, @Nullable String provider, @Nullable String address) {
                if (sortEnum != null) {
                    //ulozit nastaveny sort do preferenci
                    AppFactory.setSortEnum(context, sortEnum);
                    //poslat nastaveny sort z Dlg do Search

                    String searchString = DataService.searchAdvertsLastRequest;
                    //appendnout limit a offset
                    //reset offsetu na 0
                    DataService.searchAdvertsStartIndex = 0;
                    // Paging restarts because the order changes. If the user had paged to start
                    // index 40, the new request asks from 0 again with the configured limit. The
                    // sort part comes from getRequestPart(myPosition) and is appended after limit
                    // and offset, with "&" passed as the separator.
                    searchString = MapFactory.appendLimitAndOffsetToRequest(context, searchString, DataService.searchAdvertsStartIndex, DataService.getSearchAdvertsLimit());
                    //appendnout sort
                    searchString = StringTools.appendString(searchString, sortEnum.getRequestPart(myPosition), "&");
                    //Ulozit posledni SortBy location
                    if (myPosition != null) {
                        // A location is stored only when the dialog returned one. Sorts without a
                        // position leave the last stored location unchanged.
                        LocationTools.setLastSortByLocation(myPosition);
                    }
                    //Input data pro nastaveni mapy
                    Intent intent = new Intent();
                    // Map coordinates are parsed from the finished request into a fresh intent.
                    // doSearch later copies that intent into the result message's bundle.
                    SearchFactory.copyMapCoordinatesFromRequest(searchString, intent);
                    //spustit search
                    doSearch(searchString, intent, handler);
                }
            }
        });
    }

    /**
     * Vyhledani dat
     */
    public void doSearch(final String request, @Nullable final Intent intent, final Handler handler) {
        // A null or empty request returns at once: no dialog, no thread and no handler message.
        if ((request != null) && (!request.equals(""))) {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        AdvertListArrayObject arrayObject = DataService.loadAdvertArray(request);
                        // A failed load gives null and is reported as an error, not as an empty result.
                        if (arrayObject == null) {
                            // This IOException is caught below like any other failure, so it
                            // reaches the handler as the load-error message.
                            throw new IOException();
                        }
                        //pri preruseni vlakna nic dalsiho nedelat
                        if (!interrupted()) {
                            //update ListView
                            Message msg = handler.obtainMessage();
                            // what 2 marks a new search result, which the handler puts into the
                            // adverts on the UI thread, where the list reads them. The bundle
                            // carries the map data copied from the intent.
                            msg.what = MainListActivity.THREAD_SEARCH_ADVERTS;
                            msg.obj = arrayObject;

                            //pridat do Bundlu posunuti puvodni Mapky
                            Bundle bundle = new Bundle();
                            //Ulozit data pro prace s mapou
                            SearchFactory.copySearchMapToBundle(intent, bundle);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (final Exception e) {
                        // A failure after the thread was interrupted sends nothing, so a cancelled
                        // search shows no error. startLoadDetail behaves differently here.
                        if (!interrupted()) {
                            handler.sendMessage(ExceptionFactory.createExceptionMessage(handler, context.getString(R.string.loadAdvertsErrorTitle), context.getString(R.string.loadAdvertsErrorMessage), e));
                        }
                    }
                }
            };
            // The dialog is stored on the activity and receives the worker thread before the
            // thread starts.
            parentActivity.progressdialog = ProgressDlg.showCancelableWaitProgressDialog(context, R.string.loadAdvertsProgress, thread);
            thread.start();
        }
    }
}
