/*
 * Lists the favourite adverts held in FavDataService, filling them and sorting them by descending
 * age on creation, and refreshes their details through FavListService, which reports back through
 * a main-looper handler. The first top button closes the activity and shows a map or list icon
 * depending on the request enum in the intent; when that extra is absent, the map icon is used.
 * The sort and search buttons and the options menu delegate to the service or to AppFactory.
 * Results from search and detail screens return in onActivityResult, where a successful result
 * triggers service.doSearch. Tapping an item opens its detail only when that advert's detail
 * object exists and is active.
 */
package cz.zenneren.android.allegroreality.modules.list;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.list.adapters.FavListAdapter;
import cz.zenneren.android.allegroreality.modules.list.services.FavListService;
import cz.zenneren.android.allegroreality.services.FavDataService;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;

public class FavListActivity extends ListActivity {
	/**
	 * Handler code for finished detail loading; the handler treats -1 as an error report.
	 */
	public static final int THREAD_LOAD_DETAILS = 1;
	
	/**
	 * Request codes that tell the two kinds of returning screens apart in onActivityResult.
	 */
	private static final int SEARCH_ACT_REQUEST_CODE = 401;
	public static final int DETAIL_ACT_REQUEST_CODE = 402;
	
	//extras
	public static String DETAIL_PARAMS = "DETAIL_PARAMS";
	public static String LIST_POSITION = "LIST_POSITION";
	
	public ProgressDialog progressdialog;
	
	//generic variables
	private FavListService service;
	
	//properties
	private Context context = this;
	private ListView listView = null;
	private FavListAdapter<AdvertObject> favListAdapter = null;
	
	private StartActRequestEnum startActRequestEnum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set layout content view
		setContentView(R.layout.fav_list_act);
		
		//init data source
		FavDataService.fillAdvertList(context, FavDataService.adverts.getAdvertList());
		// Records descending age as the favourites sort choice and applies the same order to the
		// list, so the recorded choice and the shown order start out matching.
		AppFactory.setFavSortEnum(context, SortEnum._AGE_DESC);
		FavDataService.adverts.getAdvertList().sortBy(SortEnum._AGE_DESC, null);
		
		//init list view&adapter
		listView = getListView();
		// The adapter is given the shared favourites list itself, so later changes to that list
		// appear after notifyDataSetChanged.
		favListAdapter = new FavListAdapter<AdvertObject>(this, R.layout.fav_list_item, FavDataService.adverts.getAdvertList());
		listView.setAdapter(favListAdapter);
		
		//init service
		service = new FavListService(this);
		
		Intent intent = getIntent();
		
		// Defaults to the map origin when the intent carries no request enum.
		startActRequestEnum = StartActRequestEnum._FROM_MAP;
		if (intent.hasExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM)) {
			String enumString = intent.getStringExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM);
			startActRequestEnum = StartActRequestEnum.getEnum(enumString);
		}
		
		ImageView firstTopMenuBtn = (ImageView) findViewById(R.id.fav_btnMap);
		// Only the two listed origins change the icon; any other value keeps the layout's default
		// image.
		switch (startActRequestEnum) {
			case _FROM_MAP:
				firstTopMenuBtn.setImageResource(R.drawable.topmenu_btn_map);
				break;
			case _FROM_LIST:
				firstTopMenuBtn.setImageResource(R.drawable.topmenu_btn_list);
				break;
		}
		
		//init buttons
		firstTopMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavListActivity.this.finish();
			}
		});
		
		ImageButton btnSort = (ImageButton) findViewById(R.id.fav_btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				service.sortBy(favListAdapter);
			}
		});
		
		ImageButton btnSearch = (ImageButton) findViewById(R.id.fav_btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppFactory.executeSearchActivity(context, SEARCH_ACT_REQUEST_CODE, startActRequestEnum);
			}
		});
		
		//load details
		service.loadAdvertDetails(handler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// A null detail object or an inactive advert shows an error dialog instead of opening the
		// detail.
		if (FavDataService.adverts.getAdvertDetailObject(position) != null && FavDataService.adverts.getAdvertDetailObject(position).isActive()) {
			service.startDetailActivity(position);
		}
		else {
			ExceptionFactory.showException(context, R.string.favDetail_noAdvert_title, R.string.favDetail_noAdvert_message);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The list is redrawn after any return from the detail screen, whatever the result code.
		if (requestCode == FavListActivity.DETAIL_ACT_REQUEST_CODE) {
			//refresh ui adapter
			favListAdapter.notifyDataSetChanged();
		}

		// Both request codes lead to the same doSearch call with the returned intent; a cancelled
		// result does nothing more.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SEARCH_ACT_REQUEST_CODE:
					service.doSearch(data);
					break;
				case DETAIL_ACT_REQUEST_CODE:
					service.doSearch(data);
					break;
			}
		}
	}
	
	//----------------- Menu ---------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this.getApplication());
		inflater.inflate(R.menu.fav_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true marks the item as handled, and unknown ids are passed to the superclass.
		boolean out = true;
		
		switch (item.getItemId()) {
			case R.id.menuSearch:
				AppFactory.executeSearchActivity(context, SEARCH_ACT_REQUEST_CODE, startActRequestEnum);
				break;
			
			case R.id.menuAbout:
				AppFactory.showAboutDialog(context);
				break;
				
			case R.id.menuUpdate:
				// Reruns detail loading with the same handler as on creation.
				service.loadAdvertDetails(handler);
				break;

			default:
				out = super.onOptionsItemSelected(item);
				break;
		}
		return out;
	}
	
	
	//----------------- Handler for threads -----------------
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				//exception reported by the loading thread
				case -1:
					// The progress dialog is dismissed on both outcomes, but only if it was
					// created and is showing.
					if (progressdialog!=null && progressdialog.isShowing())
						progressdialog.dismiss();
					
					ExceptionFactory.showExceptionFromHandler(context, msg.getData());
					break;
				case THREAD_LOAD_DETAILS:
					favListAdapter.notifyDataSetChanged();
					
					if (progressdialog != null && progressdialog.isShowing()) {
						progressdialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};
}
