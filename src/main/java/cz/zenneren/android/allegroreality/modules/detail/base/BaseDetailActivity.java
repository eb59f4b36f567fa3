/*
 * Shows a swipeable pager of advert detail pages and wires the screen's shared actions: closing
 * back to the caller, directions, search, previous and next, the options menu and the search key.
 * Subclasses supply the layout, the menu, the page adapter, the advert list and the contact and
 * search handling. Each page fragment calls back into loadAdvertDetail, which fills the page from
 * a cached detail or loads it on an AsyncTask first. Work that ends off the main thread, such as
 * sending a contact request or checking street view, reports through one main-looper handler. That
 * handler finds the page for a street view reply through a map from advert key to page controls,
 * which setItems fills.
 */
package cz.zenneren.android.allegroreality.modules.detail.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.adverts.AdvertKey;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.adverts.Adverts;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.ProgressDlg;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.modules.MapTools;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.gallery.GalleryActivity;
import cz.zenneren.android.allegroreality.modules.map.DetailMapActivity;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.BrokerImageLoader;
import cz.zenneren.android.allegroreality.special.ContactResponse;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.special.ImageLoader;
import cz.zenneren.android.allegroreality.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must call through onCreate in order: the content view, adverts and adapter they
 * return are used before initButtons runs. Several fields are shared between the page callbacks
 * and the handler, so all UI updates stay on the main thread.
 */
public abstract class BaseDetailActivity extends FragmentActivity {
	/**
	 * Alias of the activity itself, so anonymous listeners and inner classes can pass a Context
	 * without writing BaseDetailActivity.this.
	 */
	protected final Context context = this;
	/**
	 * Set by doSendContact and dismissed by doHandleMessage, both on the main thread. It stays
	 * null until the first contact request.
	 */
	protected ProgressDialog progressDialog = null;
	
	protected static String VIEW_POSITION = "VIEW_POSITION";
	protected static final String ADVERT_KEY = "ADVERT_KEY";
	/**
	 * Request codes passed to startActivityForResult callers and matched again in
	 * onActivityResult; the two must differ or a result would reach the wrong branch.
	 */
	protected static final int SEARCH_ACT_REQUEST_CODE = 301;
	protected static final int CONTACT_ACT_REQUEST_CODE = 302;
	/**
	 * Value of Message.what for a contact reply, so doHandleMessage can tell it apart from street
	 * view replies and the -1 case.
	 */
	protected final static int THREAD_SEND_CONTACT = 1;
	
	/**
	 * Maps each advert key to the controls of the page that last showed it. setItems writes it and
	 * the street view branch of doHandleMessage reads it. A second put for the same key replaces
	 * the older page.
	 */
	private Map<AdvertKey, DetailWrapper> detailWrapperMap = new HashMap<AdvertKey, BaseDetailActivity.DetailWrapper>();
	protected ViewPager pager = null;
	protected CustomAdvertPageAdapter adapter;	
	protected ImageView firstTopMenuBtn;
	protected StartActRequestEnum startActRequestEnum;
	protected Bundle inParams;
	/**
	 * Taken from the launching intent only when the extra is present, otherwise it keeps false. It
	 * is passed on unchanged to every search launch.
	 */
	private boolean mapPositionChangedByUser = false;
	
	public ImageLoader imageLoader;
	public BrokerImageLoader brokerImageLoader;
	
	/**
	 * Layout resource passed to setContentView; it must contain a view with id pager, or the cast
	 * and setAdapter in onCreate fail.
	 */
	protected abstract int getContentViewId();
	protected abstract int getOptionsMenuId();
	protected abstract CustomAdvertPageAdapter createPageAdapter(FragmentManager fm);
	protected abstract Adverts getAdverts();
	
	protected abstract void showContactDialog(int advertId);
	protected abstract void showContactDialog(String advertId, String advertType);
	
	protected abstract void doSearch(Intent data);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(getContentViewId());
		
		// Both loaders share the app-wide memory bitmap cache and are sized by the advert count,
		// so getAdverts must already return a filled list when onCreate runs.
		imageLoader = new ImageLoader(context, DataService.memoryBitmapCache, getAdverts().getCount());
		brokerImageLoader = new BrokerImageLoader(context, DataService.memoryBitmapCache, getAdverts().getCount());
				
		pager = (ViewPager)findViewById(R.id.pager);
		
		// The adapter is attached before setCurrentItem below, so the requested index can be
		// reached in the pager.
		adapter = createPageAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		Intent intent = getIntent();		
		inParams = intent.getBundleExtra(AdvertDetailActivity.DETAIL_PARAMS);
		// inParams must be present in the intent; every later read of it assumes a non-null
		// bundle.
		startActRequestEnum = StartActRequestEnum.getEnum(inParams.getString(StartActRequestEnum.START_ACT_REQUEST_ENUM));
		// The list position the user tapped, for example 3 opens the fourth advert directly
		// instead of the first.
		int advertIndex = inParams.getInt(AdvertDetailActivity.LIST_POSITION);	
		
		if (intent.hasExtra("MAP_POSITION_CHANGED_BY_USER")) {
			mapPositionChangedByUser = intent.getBooleanExtra("MAP_POSITION_CHANGED_BY_USER", false);
		}
		
		pager.setCurrentItem(advertIndex);
		
		// Runs last because the icon choice depends on startActRequestEnum, read just above.
		initButtons();
    }

    /**
     * Looks up the top menu and navigation buttons in the activity layout and attaches click
     * handlers. Every button except the first is optional: a missing id gives null and is skipped.
     */
    protected void initButtons() {
		firstTopMenuBtn = (ImageView) findViewById(R.id.btnMap);
		// When opened from the list the first button shows a list icon, otherwise a map icon.
		// Either way a click only finishes this activity, returning to whichever screen started
		// it.
		if (startActRequestEnum == StartActRequestEnum._FROM_LIST) {
			firstTopMenuBtn.setImageResource(R.drawable.topmenu_btn_list);
		} else {
			firstTopMenuBtn.setImageResource(R.drawable.topmenu_btn_map);
		}
		
		if (firstTopMenuBtn != null) {
			firstTopMenuBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseDetailActivity.this.finish();
				}
			});
		}
		
		View btnNavi = findViewById(R.id.btnNavi);
		if (btnNavi != null) {
			btnNavi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the advert under the current pager position at click time, not at
					// setup time, so directions always follow the page being shown.
					AdvertDetailObject advertDetailObject = getAdverts().getAdvertDetailObject(pager.getCurrentItem());
					AppFactory.executeDirections(context, advertDetailObject);				
				}
			});
		}

		View btnSearch = findViewById(R.id.btnSearch);
		if (btnSearch != null) {
			btnSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					executeSearchActivity();
				}
			});
		}

		View btnPrev = findViewById(R.id.listitemDetail_btnPrev);
		if (btnPrev != null) {
			btnPrev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPrevClick(v);
				}
			});
		}

		View btnNext = findViewById(R.id.listitemDetail_btnNext);
		if (btnNext != null) {
			btnNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onNextClick(v);			
				}
			});
		}					

    }
	
	@Override
	public void onDestroy() {		
		// Image caches are cleared before super.onDestroy so bitmaps held for this screen can be
		// reclaimed once the activity goes away.
		clearOldCaches();
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * ViewPager clamps the target index to its range, so on the last page the position stays put,
	 * yet doOnNextAdvert still runs.
	 */
	protected void onNextClick(View v) {
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		doOnNextAdvert();
	}
	
	/**
	 * Mirror of onNextClick; on the first page the index clamps at 0 and doOnPrevAdvert still
	 * runs.
	 */
	protected void onPrevClick(View v) {
		pager.setCurrentItem(pager.getCurrentItem() - 1, true);
		doOnPrevAdvert();
	}
	
	/**
	 * Each loader is null-checked, so this is harmless when onCreate did not get far enough to
	 * create them.
	 */
	protected void clearOldCaches() {
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		
		if (brokerImageLoader != null) {
			brokerImageLoader.clearCache();
		}
		System.gc();
	}
	
	@Override
	public void onResume() {
		// Refreshes the star after returning from another screen, since favourite state may have
		// changed there. getDetailWrapper yields null when the current page is not in the
		// adapter's map, and updateFavoriteStar then does nothing.
		updateFavoriteStar(getDetailWrapper(),
				getAdverts().getAdvertListObject(getAdvertIndex()));

		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed child activities are ignored entirely; only RESULT_OK results reach
		// doSearch or doSendContact.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SEARCH_ACT_REQUEST_CODE:
				doSearch(data);
				break;
			
			case CONTACT_ACT_REQUEST_CODE:
				// Passes the shared main-looper handler so the send result is shown on the UI
				// thread.
				doSendContact(data, handler);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the subclass menu resource; the items handled below must exist in it to be
		// reachable.
		MenuInflater menuInflater = new MenuInflater(getApplication());
		menuInflater.inflate(getOptionsMenuId(), menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as handled; only the default branch hands the decision to the superclass.
		boolean processFinished = true;
			
		switch (item.getItemId()) {
		case R.id.menuSearch:
			executeSearchActivity();
			break;

		case R.id.menuMortgage:
			AdvertDetailObject shownDetail = getAdverts().getAdvertDetailObject(getAdvertIndex());
			// Passes the price truncated to whole units, for example 2499999.9 becomes 2499999.
			// When the detail has not been loaded yet it passes -1 instead.
			AppFactory.showMortgageDialog(context, shownDetail != null ? (int) shownDetail.getPriceDouble() : -1);
			break;
					
		case R.id.menuAbout:
			AppFactory.showAboutDialog(context);
			break;
			
		default:
			processFinished = super.onOptionsItemSelected(item);
			break;
		}

		return processFinished;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the search key; any other key falls through to the default activity
		// handling, including back.
		boolean processFinished = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			executeSearchActivity();
			break;
			
		default:
			processFinished = super.onKeyDown(keyCode, event);
			break;
		}

		return processFinished;
	}
	
	protected void executeSearchActivity() {
		// Result returns through onActivityResult with SEARCH_ACT_REQUEST_CODE and is then given
		// to doSearch.
		AppFactory.executeSearchActivity(context, SEARCH_ACT_REQUEST_CODE, startActRequestEnum, mapPositionChangedByUser);
	}
	
	/**
	 * Sends the contact form from the result intent for the advert on the current page, on a
	 * background thread, and reports the outcome to the handler. The advert is taken from the list
	 * when the result arrives, so it is the page shown at that moment.
	 */
	protected void doSendContact(Intent data, final Handler handler) {
		final AdvertObject advertObject = getAdverts().getAdvertList().get(pager.getCurrentItem());
		final String emailFrom = data.getStringExtra("EMAIL_ADDRESS_FROM");
		final String message = data.getStringExtra("EMAIL_MESSAGE");
		final String myPhone = data.getStringExtra("MY_PHONE");
		
		// The network call runs off the main thread; only the handler message touches the UI
		// afterwards.
		Thread tSendContact = new Thread() {
			public void run() {
				try {
					ContactResponse response = DataService
							.sendContactInfo(context, advertObject.getId(), advertObject.getType(), emailFrom, myPhone, message);

					// On success the message carries what THREAD_SEND_CONTACT and a bundle with
					// the status and info text, which doHandleMessage turns into a toast or an
					// error dialog.
					Message msg = handler.obtainMessage();
					msg.what = THREAD_SEND_CONTACT;

					Bundle bundle = new Bundle();
					bundle.putString(ContactResponse.CONTACT_RESPONSE_STATUS,
							response.getStatus());
					bundle.putString(ContactResponse.CONTACT_RESPONSE_INFO,
							response.getInfoMessage());
					msg.setData(bundle);

					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendMessage(ExceptionFactory
							.createExceptionMessage(
									handler,
									context.getString(R.string.sendContactErrorTitle),
									context.getString(R.string.sendContactErrorMessage),
									e));
				}
			}
		};
		
		// The dialog field is assigned here on the main thread, and the handler also runs on the
		// main thread, so the reply cannot be handled before the dialog exists to dismiss.
		progressDialog = ProgressDlg.showWaitProgressDialog(context, R.string.sendContactProgress);
		tSendContact.start();
	}

	// hook for subclasses
	protected void doOnPrevAdvert() {
	}
	
	// hook for subclasses
	protected void doOnNextAdvert() {
	}
	
	/**
	 * Bound to the main looper, so messages posted from worker threads are handled on the UI
	 * thread. Subclasses extend doHandleMessage rather than replacing this handler.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			doHandleMessage(msg);
		}
	};

	/**
	 * Handles three message kinds: a contact reply, the -1 case that shows an exception bundle,
	 * and a street view availability reply. Unknown codes are ignored.
	 */
	protected void doHandleMessage(Message msg) {
		switch (msg.what) {
		case THREAD_SEND_CONTACT:
			// Dismisses only if the dialog exists and is still showing, so a reply after the
			// dialog closed does no harm.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			ContactResponse.ContactResponseStatusEnum contactResponseStatusEnum = ContactResponse.ContactResponseStatusEnum
					.getEnum(msg.getData().getString(
							ContactResponse.CONTACT_RESPONSE_STATUS));
			String responseInfo = msg.getData().getString(
					ContactResponse.CONTACT_RESPONSE_INFO);

			// Statuses other than _OK and _ERROR show nothing.
			switch (contactResponseStatusEnum) {
			case _OK:
				AppFactory.showToastMessage(context, responseInfo, Toast.LENGTH_LONG);
				break;
			case _ERROR:
				Dialogs.showException(context, getString(R.string.sendContactErrorTitle), responseInfo, "");
				break;
			default:
				break;
			}
			break;
			
		case -1:
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			ExceptionFactory.showExceptionFromHandler(context, msg.getData());			
			break;
			
		// The reply bundle carries the advert key that checkStreetViewAvailable put in. The key
		// selects the page registered by setItems, and that page's button is enabled only when
		// street view is available. If the page is gone from the map the reply is dropped.
		case MapTools.THREAD_STREET_VIEW:
				boolean streetViewIsAvailable = msg.getData().getBoolean("IS_STREET_VIEW_AVAILABLE");
				AdvertKey advertKey = (AdvertKey)msg.getData().getSerializable(ADVERT_KEY);
				DetailWrapper detailWrapper = detailWrapperMap.get(advertKey);
				if ((detailWrapper != null) && (detailWrapper.getStreetViewButton() != null)) {
					detailWrapper.getStreetViewButton().setEnabled( streetViewIsAvailable );	
				}
			break;
			
		default:
			break;
		}
	}

	// ===================================================================================================
	// standard set of controls for the detail screen
	
	public static class DetailWrapper {
		private View baseView = null;
		private View logoBkgView = null;
		private ImageView logoImageView = null;
		private TextView descriptionTextView = null;
		private TextView addressTextView = null;
		private TextView priceTextView = null;
		private TextView detailInfoTextView = null;
		private TextView textTextView = null;
		private TextView brokerNameTextView = null;
		private TextView brokerTelTextView = null;
		private TextView brokerEmailTextView = null;
		private TextView brokerIcqTextView = null;
		private TextView brokerSkypeTextView = null;
		private View brokerNameView = null;
		private View brokerTelView = null;
		private View brokerEmailView = null;
		private View brokerIcqView = null;
		private View brokerSkypeView = null;
		private ImageView brokerPictureImageView = null;
		private ImageView detailPictureImageView = null;
		private RelativeLayout hdrDetailInfoLayout = null;
		private RelativeLayout hdrTextLayout = null;
		private ImageView hdrDetailInfoButton = null;
		private ImageView hdrTextButton = null;
		private Button galleryButton = null;
		private Button mapButton = null;
		private Button streetViewButton = null;
		private Button contactButton = null;
		private View contactView = null;
		private ImageView favoriteImageView = null;

		/**
		 * The root must be the inflated detail page layout, since every getter searches below it.
		 */
		DetailWrapper(View base) {
			this.baseView = base;
		}

		public View getLogoBkgView() {
			if (logoBkgView == null) {
				logoBkgView = baseView.findViewById(R.id.listitemDetail_LogoBkg);
			}
			return (logoBkgView);
		}

		public ImageView getLogoImageView() {
			if (logoImageView == null) {
				logoImageView = (ImageView) baseView
						.findViewById(R.id.listitemDetail_Logo);
			}
			return (logoImageView);
		}

		public TextView getDescriptionTextView() {
			if (descriptionTextView == null) {
				descriptionTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_Description);
			}
			return (descriptionTextView);
		}

		public TextView getAddressTextView() {
			if (addressTextView == null) {
				addressTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_Address);
			}
			return (addressTextView);
		}

		public TextView getPriceTextView() {
			if (priceTextView == null) {
				priceTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_Price);
			}
			return (priceTextView);
		}

		public TextView getDetailInfoTextView() {
			if (detailInfoTextView == null) {
				detailInfoTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_textDetailInfo);
			}
			return (detailInfoTextView);
		}

		public TextView getTextTextView() {
			if (textTextView == null) {
				textTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_textPopisNemovitosti);
			}
			return (textTextView);
		}

		public TextView getBrokerNameTextView() {
			if (brokerNameTextView == null) {
				brokerNameTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_ContactName);
			}
			return (brokerNameTextView);
		}

		public TextView getBrokerTelTextView() {
			if (brokerTelTextView == null) {
				brokerTelTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_ContactPhone);
			}
			return (brokerTelTextView);
		}

		public TextView getBrokerEmailTextView() {
			if (brokerEmailTextView == null) {
				brokerEmailTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_ContactEmail);
			}
			return (brokerEmailTextView);
		}

		public TextView getBrokerIcqTextView() {
			if (brokerIcqTextView == null) {
				brokerIcqTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_ContactIcq);
			}
			return (brokerIcqTextView);
		}

		public TextView getBrokerSkypeTextView() {
			if (brokerSkypeTextView == null) {
				brokerSkypeTextView = (TextView) baseView
						.findViewById(R.id.listitemDetail_ContactSkype);
			}
			return (brokerSkypeTextView);
		}

		public ImageView getBrokerPictureImageView() {
			if (brokerPictureImageView == null) {
				brokerPictureImageView = (ImageView) baseView
						.findViewById(R.id.listitemDetail_ContactPicture);
			}
			return (brokerPictureImageView);
		}

		public ImageView getDetailPictureImageView() {
			if (detailPictureImageView == null) {
				detailPictureImageView = (ImageView) baseView
						.findViewById(R.id.listitemDetail_Picture);
			}
			return (detailPictureImageView);
		}

		public View getBrokerNameView() {
			if (brokerNameView == null) {
				brokerNameView = baseView.findViewById(R.id.detail_contactName);
			}
			return (brokerNameView);
		}

		public View getBrokerTelView() {
			if (brokerTelView == null) {
				brokerTelView = baseView.findViewById(R.id.detail_contactTel);
			}
			return (brokerTelView);
		}

		public View getBrokerEmailView() {
			if (brokerEmailView == null) {
				brokerEmailView = baseView.findViewById(R.id.detail_contactEmail);
			}
			return (brokerEmailView);
		}

		public View getBrokerIcqView() {
			if (brokerIcqView == null) {
				brokerIcqView = baseView.findViewById(R.id.detail_contactIcq);
			}
			return (brokerIcqView);
		}

		public View getBrokerSkypeView() {
			if (brokerSkypeView == null) {
				brokerSkypeView = baseView.findViewById(R.id.detail_contactSkype);
			}
			return (brokerSkypeView);
		}

		public RelativeLayout getHdrDetailInfoLayout() {
			if (hdrDetailInfoLayout == null) {
				hdrDetailInfoLayout = (RelativeLayout) baseView
						.findViewById(R.id.listitemDetail_hdrDetailInfo);
			}
			return (hdrDetailInfoLayout);
		}

		public RelativeLayout getHdrTextLayout() {
			if (hdrTextLayout == null) {
				hdrTextLayout = (RelativeLayout) baseView
						.findViewById(R.id.listitemDetail_hdrPopisNemovistosti);
			}
			return (hdrTextLayout);
		}

		public ImageView getHdrDetailInfoButton() {
			if (hdrDetailInfoButton == null) {
				hdrDetailInfoButton = (ImageView) baseView
						.findViewById(R.id.listitemDetail_hdrbtnDetailInfo);
			}
			return (hdrDetailInfoButton);
		}

		public ImageView getHdrTextButton() {
			if (hdrTextButton == null) {
				hdrTextButton = (ImageView) baseView
						.findViewById(R.id.listitemDetail_hdrbtnPopisNemovistosti);
			}
			return (hdrTextButton);
		}

		public Button getGalleryButton() {
			if (galleryButton == null) {
				galleryButton = (Button) baseView
						.findViewById(R.id.listitemDetail_btnGalery);
			}
			return (galleryButton);
		}

		public Button getMapButton() {
			if (mapButton == null) {
				mapButton = (Button) baseView.findViewById(R.id.listitemDetail_btnMap);
			}
			return (mapButton);
		}

		public Button getStreetViewButton() {
			if (streetViewButton == null) {
				streetViewButton = (Button) baseView
						.findViewById(R.id.listitemDetail_btnStreetView);
			}
			return (streetViewButton);
		}

		public Button getContactButton() {
			if (contactButton == null) {
				contactButton = (Button) baseView
						.findViewById(R.id.listitemDetail_btnContact);
			}
			return (contactButton);
		}

		public View getContactView() {
			if (contactView == null) {
				contactView = baseView.findViewById(R.id.listitemDetail_ContactView);
			}
			return (contactView);
		}

		public ImageView getFavoriteImageView() {
			if (favoriteImageView == null) {
				favoriteImageView = (ImageView) baseView
						.findViewById(R.id.listitemDetail_Fav);
			}
			return (favoriteImageView);
		}
	}
	// ===================================================================================================

	public static abstract class CustomAdvertPageFragment extends Fragment {
		protected static final String FRAGMENT_POSITION = "FRAGMENT_POSITION";
		protected Context context;
		protected int position;
		protected View view;
		protected DetailWrapper detailWrapper;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {				
			super.onCreate(savedInstanceState);
			
			// Without arguments position keeps its default 0, so the page would show the first
			// advert.
			Bundle savedBundle = getArguments();
			if (savedBundle != null) {
				position = savedBundle.getInt(FRAGMENT_POSITION);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View result = inflater.inflate(R.layout.main_list_detail_item, container, false);	        
	        // The wrapper is created here, before onActivityCreated, which hands it to
	        // loadAdvertDetail.
	        detailWrapper = new DetailWrapper(result);
	        
	        return(result);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			this.view = view;
		}
		
	    @Override
		public void onActivityCreated(Bundle savedInstanceState) {	    	
		    super.onActivityCreated(savedInstanceState);
		
		    // Only a BaseDetailActivity host is asked to load, so the fragment stays inert in any
		    // other activity.
		    if (BaseDetailActivity.class.isInstance(getActivity())) {
		    	((BaseDetailActivity)getActivity()).loadAdvertDetail(position, detailWrapper);
		    }
	    }
	    
	    public DetailWrapper getDetailWrapper() {
	    	return detailWrapper;
	    }
	}
	
	//***************************************************************************************
	// Adapter for ViewPager
	public class CustomAdvertPageAdapter extends FragmentStatePagerAdapter {
		protected Context context;
		protected Map<Integer, Fragment> fragmentMap;
		
		public CustomAdvertPageAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;

			// getCount is called while the subclass constructor has not yet run, so the initial
			// capacity comes from this class's getCount, which returns 0. The map still grows as
			// entries are added.
			fragmentMap = new HashMap<Integer, Fragment>(getCount());
		}

		@Override
		public Fragment getItem(int i) {
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);	
			
			fragmentMap.remove(Integer.valueOf(position));
		}

		@Override
		public int getCount() {
			return 0;
		}
		
		public Fragment getFragment(int position) {
			// Looks up by boxed position; returns null when no fragment is recorded for that
			// index.
			return fragmentMap.get(position);
		}
	}
	//***************************************************************************************

	/**
	 * Load content for DETAIL SCREEN
	 */
	protected void loadAdvertDetail(int position, DetailWrapper detailWrapper) {
		// If the detail is already cached it is shown at once on the main thread; otherwise the
		// task loads it in the background and shows it when done.
		if (getAdverts().getAdvertDetailObject(position) != null) {
			setItems(detailWrapper, getAdverts().getAdvertObject(position));
		} else {
			AdvertDetailTask advertDetailTask = new AdvertDetailTask(context, detailWrapper);
			advertDetailTask.execute(position);
		}
	}

	//***************************************************************************************
	// AsyncTask for Detail object
	protected class AdvertDetailTask extends AsyncTask<Integer, Void, AdvertObject> {
		private final WeakReference<DetailWrapper> viewWeakReference;
		private Context context;
		private int position = 0;

		public AdvertDetailTask(Context context, DetailWrapper detailWrapper) {
			this.context = context;
			viewWeakReference = new WeakReference<DetailWrapper>(detailWrapper);
		}

		@Override
		protected AdvertObject doInBackground(Integer... params) {
			// Position comes from the first execute argument; loadAdvertDetail always passes
			// exactly one.
			position = params[0];
			AdvertObject advertObject = null;
			
			DetailWrapper detailWrapper = viewWeakReference.get();
			// Skips the network load if the page controls were already collected, as nobody would
			// see the result.
			if (detailWrapper != null) {
				advertObject = getAdverts().getAdvertList().loadAdvertDetail(context, position);
			}
			
			return advertObject;
		}

		@Override
		protected void onPostExecute(AdvertObject advertObject) {
			// Runs on the main thread; a null advert (failed or skipped load) or a collected page
			// leaves the page unchanged.
			if ((viewWeakReference != null) && (advertObject != null)) {
				DetailWrapper detailWrapper = viewWeakReference.get();
				if (detailWrapper != null) {
					setItems(detailWrapper, advertObject);
				}
			}
		}
	}

	/**
	 * Display content from instantly loaded Detail ----------------------------
	 * for DETAIL SCREEN
	 */
	protected void setItems(final DetailWrapper detailWrapper, final AdvertObject item) {
		final AdvertDetailObject detailObject = item.getAdvertDetailObject();
		final AdvertListObject listObject = item.getAdvertListObject();
		final ClientEnum clientEnum = item.getClientEnum();

		if (detailObject != null) {
			detailWrapperMap.put(item.getAdvertKey(), detailWrapper);

			// Logo background and image come from the client enum; when the enum is null the logo
			// views keep their layout defaults.
			if (clientEnum != null) {
				if (detailWrapper.getLogoBkgView() != null) {
					detailWrapper.getLogoBkgView().setBackgroundColor(clientEnum.getBkgColor());
				}
				if (detailWrapper.getLogoImageView() != null) {
					detailWrapper.getLogoImageView().setImageResource(clientEnum.getLogoId());
				}
			}

			updateFavoriteStar(detailWrapper, listObject);

			if (detailWrapper.getDescriptionTextView() != null) {
				detailWrapper.getDescriptionTextView().setText(
						detailObject.getBaseDescription());
			}

			if (detailWrapper.getAddressTextView() != null) {
				detailWrapper.getAddressTextView().setText(
						detailObject.getSafeAddress());
			}

			if (detailWrapper.getPriceTextView() != null) {
				detailWrapper.getPriceTextView().setText(detailObject.getFullPrice());
			}
			
			if (detailWrapper.getDetailInfoTextView() != null) {
				detailWrapper.getDetailInfoTextView().setText(detailObject.getDetailedInfo());
			}
			
			if (detailWrapper.getTextTextView() != null) {
				detailWrapper.getTextTextView().setText(detailObject.getSafeText());
			}
			
			// Each broker contact row is shown or hidden by whether that field is present, and the
			// text is set separately below.
			if (detailWrapper.getBrokerNameView() != null) {
				detailWrapper.getBrokerNameView().setVisibility(Tools.booleanToVisibility(detailObject.isBrokerName()));
			}
			
			if (detailWrapper.getBrokerTelView() != null) {
				detailWrapper.getBrokerTelView().setVisibility(Tools.booleanToVisibility(detailObject.isPhone()));
			}

			if (detailWrapper.getBrokerEmailView() != null) {
				detailWrapper.getBrokerEmailView().setVisibility(Tools.booleanToVisibility(detailObject.isEmail()));
			}

			if (detailWrapper.getBrokerIcqView() != null) {
				detailWrapper.getBrokerIcqView().setVisibility(Tools.booleanToVisibility(detailObject.isIcq()));
			}

			if (detailWrapper.getBrokerSkypeView() != null) {
				detailWrapper.getBrokerSkypeView().setVisibility(Tools.booleanToVisibility(detailObject.isSkype()));
			}
			
			if (detailWrapper.getBrokerNameTextView() != null) {
				detailWrapper.getBrokerNameTextView().setText(detailObject.getSafeBrokerName());
			}
			if (detailWrapper.getBrokerTelTextView() != null) {
				detailWrapper.getBrokerTelTextView().setText(detailObject.getSafePhone());
			}
			if (detailWrapper.getBrokerEmailTextView() != null) {
				detailWrapper.getBrokerEmailTextView().setText(detailObject.getSafeEmail());
			}
			if (detailWrapper.getBrokerIcqTextView() != null) {
				detailWrapper.getBrokerIcqTextView().setText(detailObject.getSafeIcq());
			}
			if (detailWrapper.getBrokerSkypeTextView() != null) {
				detailWrapper.getBrokerSkypeTextView().setText(detailObject.getSafeSkype());
			}
			
			// Unlike the calls around it, these two image calls and the picture click listener run
			// without a null check, so the detail layout must contain both picture views.
			brokerImageLoader.DisplayImage(detailObject.getBrokerImage(), detailWrapper.getBrokerPictureImageView());
			
			imageLoader.displayImage(detailObject.mainImage, detailWrapper.getDetailPictureImageView(), ClientEnum.getEnumSimple(detailObject.getType()).getSmallIcon());
			detailWrapper.getDetailPictureImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGallery(detailObject);
				}
			});
			
			if (detailWrapper.getHdrDetailInfoLayout() != null) {
				detailWrapper.getHdrDetailInfoLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the section: GONE becomes VISIBLE with the opened icon, and any
						// other state becomes GONE with the closed icon.
						if (detailWrapper.getDetailInfoTextView().getVisibility() == View.GONE) {
							detailWrapper.getDetailInfoTextView().setVisibility(View.VISIBLE);
							detailWrapper.getHdrDetailInfoButton().setImageResource(R.drawable.detail_hdr_btn_opened);
						} else {
							detailWrapper.getDetailInfoTextView().setVisibility(View.GONE);
							detailWrapper.getHdrDetailInfoButton().setImageResource(R.drawable.detail_hdr_btn_closed);
						}
					}
				});
			}
			
			if (detailWrapper.getHdrTextLayout() != null) {
				detailWrapper.getHdrTextLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (detailWrapper.getTextTextView().getVisibility() == View.GONE) {
							detailWrapper.getTextTextView().setVisibility(View.VISIBLE);
							detailWrapper.getHdrTextButton().setImageResource(R.drawable.detail_hdr_btn_opened);
						} else {
							detailWrapper.getTextTextView().setVisibility(View.GONE);
							detailWrapper.getHdrTextButton().setImageResource(R.drawable.detail_hdr_btn_closed);
						}
					}
				});
			}
			
			if (detailWrapper.getGalleryButton() != null) {
				// With no images the button is disabled and keeps its layout text; otherwise the
				// count is appended, for example 5 images gives the label followed by " (5)".
				detailWrapper.getGalleryButton().setEnabled(detailObject.images.length > 0);
				
				if (detailObject.images.length > 0) {
					String galleryBtnText = new StringBuilder(getString(R.string.btn_Galery)).append(" (").append(detailObject.images.length).append(")").toString();
					detailWrapper.getGalleryButton().setText(galleryBtnText);
				}
				
				detailWrapper.getGalleryButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showGallery(detailObject);
					}
				});
			}
			
			if (detailWrapper.getMapButton() != null) {
				detailWrapper.getMapButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, DetailMapActivity.class);											
						// The map screen gets the advert's coordinates, type, name and full price
						// as extras.
						intent.putExtra(MapLocation.MAP_LOCATION, new MapLocation(detailObject.getLat(), detailObject.getLng()));
						intent.putExtra(AdvertObject.ADVERT_TYPE, item.getType());
						intent.putExtra(AdvertDetailObject.ADVERT_NAME, detailObject.getName());
						intent.putExtra(AdvertDetailObject.ADVERT_PRICE, detailObject.getFullPrice());
						startActivity(intent);
					}
				});
			}
			
			// The button starts disabled and only the street view branch of doHandleMessage can
			// enable it, after the availability check replies.
			if (detailWrapper.getStreetViewButton() != null) {	
				//disabled until the street view availability check enables it
				detailWrapper.getStreetViewButton().setEnabled(false);
				detailWrapper.getStreetViewButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppFactory.executeStreetView(context,  item.getAdvertDetailObject());
					}
				});					
				
				checkStreetViewAvailable(context, item);
			}
			
			if (detailWrapper.getContactButton() != null) {
				detailWrapper.getContactButton().setOnClickListener(new android.view.View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						// The click handlers capture this advert's id and type, so each page
						// contacts its own advert even after the pager moves.
						showContactDialog(detailObject.getId(), detailObject.getType());
					}
				});
			}
			
			if (detailWrapper.getContactView() != null) {
				detailWrapper.getContactView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showContactDialog(detailObject.getId(), detailObject.getType());						
					}
				});					
			}
			
			if (detailWrapper.getFavoriteImageView() != null) {
				detailWrapper.getFavoriteImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doUpdateFavorite();
					}
				});					
			}
		}
	}

	/**
	 * Starts an availability check at the advert's coordinates and passes the main-looper handler
	 * plus a bundle with the advert key. The key is what later ties the reply to the right page
	 * through detailWrapperMap.
	 */
	public void checkStreetViewAvailable(Context context, AdvertObject item) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(ADVERT_KEY, item.getAdvertKey());
				
		MapTools mt = new MapTools();
	
		mt.checkStreetViewAvailable(context, handler, bundle, item.getAdvertDetailObject().getLat(), item.getAdvertDetailObject().getLng());
	}

	/**
	 * Sets the star icon from the list object's favourite image. A null wrapper or a layout
	 * without the star view makes this a no-op.
	 */
	protected void updateFavoriteStar(DetailWrapper detailWrapper,
			AdvertListObject listObject) {
		if ((detailWrapper != null)
				&& (detailWrapper.getFavoriteImageView() != null)) {
			detailWrapper.getFavoriteImageView().setImageResource(listObject.getFavImageId());
		}
	}

	/**
	 * Returns the controls of the page currently shown, or null when the adapter has no fragment
	 * recorded for the current index.
	 */
	protected DetailWrapper getDetailWrapper() {
		DetailWrapper result = null;		
		Fragment f = ((CustomAdvertPageAdapter)pager.getAdapter()).getFragment(getAdvertIndex());
		
		if (f != null) {
			result = ((CustomAdvertPageFragment)f).getDetailWrapper();
		}
		
		return result;
	}

	protected int getAdvertIndex() {
		// The pager position doubles as the index into the advert list, so both must use the same
		// order.
		return pager.getCurrentItem();
	}
	
	protected void showGallery(AdvertDetailObject detailObject) {
		// Opens the gallery only when there is at least one image; a null or empty image array
		// makes clicks do nothing.
		if ((detailObject.images != null) && (detailObject.images.length > 0)) {
			GalleryActivity.startGalleryActivity(context, detailObject.images, detailObject.getType());
		}
	}
	
	// hook for subclasses
	protected void doUpdateFavorite() {
	}	
}
