/*
 * Shows a full-screen, swipeable pager of images whose locations arrive as a string array in the
 * launching intent, with a "current / total" counter in a text view. The activity builds a pager
 * adapter that creates one fragment per array index. Once a fragment's activity exists, the
 * fragment asks the activity to load its picture into a zoomable image view through the shared
 * image loader. A wrapper around each page's view turns zoom-in and fit-to-screen events into
 * turning pager swiping off and on, so dragging a zoomed image pans it instead of changing page.
 * The back key first resets zoom on the visible page and only leaves the activity when that image
 * is at scale 1.
 */
package cz.zenneren.android.allegroreality.modules.detail.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ImageLoader;
import cz.zenneren.android.allegroreality.views.GalleryViewPager;
import cz.zenneren.android.allegroreality.views.TouchImageView;

import java.util.HashMap;
import java.util.Map;

public class GalleryActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Gap between neighbouring pages, passed to setPageMargin in init().
	 */
	private static final int PAGE_MARGIN = 100;
	
	/**
	 * Key names: the first two are read from the launching intent in onCreate, and the third
	 * carries the visible page across activity recreation.
	 */
	private static final String GALLERY_ARRAY = "GALLERY_ARRAY";
	private static final String ADVERT_TYPE = "ADVERT_TYPE";
	private static final String CURRENT_POSITION = "CURRENT_POSITION";
	
	/**
	 * advertType is later mapped to a ClientEnum whose small icon is passed to displayImage with
	 * every picture.
	 */
	public static void startGalleryActivity(Context context, String[] galleryArray, String advertType) {
		Intent in = new Intent(context, GalleryActivity.class);
		in.putExtra(GALLERY_ARRAY, galleryArray);
		in.putExtra(ADVERT_TYPE, advertType);
		context.startActivity(in);
	}
	
	//Properties
	protected Context context = GalleryActivity.this;
	protected GalleryViewPager pager;
	protected FragmentStatePagerAdapter adapter;
	public ImageLoader imageLoader;
	protected String advertType;
	
	//Private variables
	private TextView tvGalleryCount;
	/**
	 * Index of the visible page; it is updated while scrolling, saved in onSaveInstanceState and
	 * restored in onCreate, and it drives the 1-based counter.
	 */
	private int currentPosition = 0;
	private String[] galleryArray;
	private ClientEnum clientEnum;
	
	/**
	 * Maps page index to live fragment, maintained by the adapter; onBackPressed reads it to reach
	 * the visible image view.
	 */
	private Map<Integer, GalleryFragment> fragmentMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentViewResId());
		
		Intent intent = getIntent();
		if (intent != null) {
			galleryArray = intent.getStringArrayExtra(GALLERY_ARRAY);
			advertType = intent.getStringExtra(ADVERT_TYPE);
			clientEnum = ClientEnum.getEnumSimple(advertType);
		}
		
		// init() needs galleryArray already read, since it sizes the image loader and, through the
		// adapter, the page count from its length.
		init();
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CURRENT_POSITION)) {
				currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
			}
		}
		// Example: a restored position of 2 in a 5-image array shows "3 / 5".
		changeCountText(currentPosition + 1, galleryArray.length);
		// Sized to the number of images; it must exist before the pager first asks the adapter for
		// pages.
		fragmentMap = new HashMap<Integer, GalleryActivity.GalleryFragment>(galleryArray.length);
	}
	
	@Override
	public void onDestroy() {
		// Releases the loader's cached images when the gallery closes.
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_POSITION, currentPosition);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed(){
		TouchImageView iView = null;
		// Each lookup step tolerates a missing fragment or wrapper, and any gap falls through to
		// normal back handling.
		int i = pager.getCurrentItem();
		if (i >= 0 && i < adapter.getCount()) {
			GalleryFragment fragment = fragmentMap.get(i);
			if (fragment != null) {
				GalleryWrapper wrapper = fragment.galleryWrapper;
				if(wrapper != null) {
					iView = wrapper.getImageView();
				}
			}
		}
		
	    // A scale other than 1.0 means the image is zoomed, so back undoes the zoom and keeps the
	    // gallery open; a second press then finishes the activity.
	    if (iView != null && iView.getCurrentScale() != 1.0f) {
	    	iView.resetToOriginalZoom();
	    }
	    else {
	        super.onBackPressed();
	    }
	}
	
	//----------------- Methods for init --------------------	
	/** Method which init every properties */
	protected void init() {
		tvGalleryCount = (TextView) findViewById(R.id.tv_gallery_count);
		// Uses the static DataService.memoryBitmapCache and receives the number of images as its
		// third argument.
		imageLoader = new ImageLoader(context, DataService.memoryBitmapCache, galleryArray.length);
		
		pager = (GalleryViewPager) findViewById(R.id.pager);
        adapter = new GalleryPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        
        pager.setPageMargin(PAGE_MARGIN);
        
        // Registers this activity so onPageScrolled keeps currentPosition and the counter in step
        // with the pager.
        pager.setOnPageChangeListener(this);
	}
	
	/** Method should return id of XML layout resource.
	 * This layout must contain following components:
	 * - TextView with id: tv_gallery_count, its text will be changed
	 * - GalleryViewPager with id: pager
	 * @return Id of layout resource
	 * */
	protected int getContentViewResId() {
		return R.layout.gallery_act;
	}
	
	//---------------- Other methods ------------------------
	/** Method for loading picture into container from image array
	 * @param modulo index of the picture in the image array
	 * @param imgCont {@link GalleryActivity.GalleryWrapper} container wrapper */
	private void loadGalleryPicture(int modulo, GalleryWrapper imgCont) {
		// Ignores indexes outside the array; for example, index 5 in a 5-image gallery loads
		// nothing.
		if (modulo >= 0 && modulo < galleryArray.length) {
			imageLoader.displayImage(galleryArray[modulo], imgCont.getImageView(), clientEnum.getSmallIcon());
		}
	}
	
	/** Method set enabling or disabling swiping in {@link GalleryViewPager} */
	private void setGalleryViewPagerSwipeEnabled(boolean b) {
		// Reached from page fragments through onMakeSwipeEnabled when their image zooms or fits
		// the screen.
		pager.setSwipeEnabled(b);
	}
	
	//---------------- Overriden methods --------------------
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Reads the pager's current item rather than the callback's position, which during a drag
		// is the leftmost visible page; the counter is rewritten on every scroll callback.
		currentPosition = pager.getCurrentItem();
		changeCountText(currentPosition + 1, galleryArray.length);
	}

	/** In this method makes logic for update view - Current / Max images */
	private void changeCountText(int iteration, int iterationMax) {
		if (tvGalleryCount != null) {
			// Produces text such as "3 / 5" and is skipped when the layout has no counter view.
			tvGalleryCount.setText(new StringBuilder().append(iteration).append(" / ").append(iterationMax).toString());
		}
	}
	
	@Override
	public void onPageSelected(int position) {}

	//---------------------- Page adapter ----------------------------
	public class GalleryPageAdapter extends FragmentStatePagerAdapter{

		public GalleryPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// fragmentMap holds only the pages the adapter currently has alive: added here and in
			// instantiateItem(), removed in destroyItem(). onBackPressed() relies on this.
			GalleryFragment fragment = GalleryFragment.newInstance(position);
			fragmentMap.put(position, fragment);
			return fragment;
		}

		/**
		 * Pages restored from saved state skip getItem(), so they enter fragmentMap here.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			// The cast holds because getItem creates only GalleryFragment pages.
			fragmentMap.put(position, (GalleryFragment) fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fragmentMap.remove(position);
		}
		
		@Override
		public int getCount() {
			// One page per image, so an empty array gives an empty pager.
			return galleryArray.length;
		}
	}
	
	//---------------------- Page fragment ---------------------------
	public static class GalleryFragment extends Fragment implements GalleryWrapper.OnGalleryViewPagerMakeSwipeEnabled {
		protected static final String FRAGMENT_POSITION = "FRAGMENT_POSITION";
		
		protected View view;
		protected int position;
		
		protected GalleryWrapper galleryWrapper;
		
		
		public static GalleryFragment newInstance(int position) {
			GalleryFragment pageFragment = new GalleryFragment();
	        Bundle arguments = new Bundle();
	        arguments.putInt(FRAGMENT_POSITION, position);
	        pageFragment.setArguments(arguments);
	        return pageFragment;
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			if (args != null) {
				// Without arguments, position stays 0 and the page shows the first image.
				position = args.getInt(FRAGMENT_POSITION);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.gallery_fragment, container, false);
			
			// Each new view gets a new wrapper, so the image view lookup runs again against the
			// fresh layout.
			galleryWrapper = new GalleryWrapper(view);
			galleryWrapper.setOnGalleryViewPagerMakeSwipeEnabled(this);
			
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Loading waits until the activity exists and checks that it is a GalleryActivity,
			// because loadGalleryPicture and the image loader live there.
			if (GalleryActivity.class.isInstance(getActivity())) {
				((GalleryActivity) getActivity()).loadGalleryPicture(position, galleryWrapper);
			}
		}

		@Override
		public void onMakeSwipeEnabled(boolean b) {
			// Forwards the wrapper's zoom state to the pager: false while zoomed, and true when
			// the image is back to fitting the screen.
			if (GalleryActivity.class.isInstance(getActivity())) {
				((GalleryActivity) getActivity()).setGalleryViewPagerSwipeEnabled(b);
			}
		}
	}
	
	//--------------------- GalleryWrapper object - wrapper -------------
	public static class GalleryWrapper implements TouchImageView.OnScaleChangeListener {
		public static interface OnGalleryViewPagerMakeSwipeEnabled {
			void onMakeSwipeEnabled(boolean b);
		}
		
		//Properties
		private View baseView;
		private TouchImageView imageView = null;
		private OnGalleryViewPagerMakeSwipeEnabled galleryViewPagerMakeSwipeEnabled;
		
		
		GalleryWrapper(View view) {
			baseView = view;
		}
		
		public TouchImageView getImageView() {
			// The first call looks up and configures the view, and later calls return the same
			// instance, so setup happens once per wrapper.
			if (imageView == null) {
				imageView = (TouchImageView) baseView.findViewById(R.id.iv_gallery_body);
				imageView.setMaxZoom(4.0f);
				imageView.setOnScaleChangeListener(this);
			}
			return imageView;
		}

		@Override
		public void onZoomed(TouchImageView view) {
			if (galleryViewPagerMakeSwipeEnabled != null) {
				// Disables swiping so horizontal drags pan the zoomed image instead of changing
				// page.
				galleryViewPagerMakeSwipeEnabled.onMakeSwipeEnabled(false);
			}
		}

		@Override
		public void onFitToScreen(TouchImageView view) {
			if (galleryViewPagerMakeSwipeEnabled != null) {
				galleryViewPagerMakeSwipeEnabled.onMakeSwipeEnabled(true);
			}
		}

		public void setOnGalleryViewPagerMakeSwipeEnabled(OnGalleryViewPagerMakeSwipeEnabled galleryViewPagerMakeSwipeEnabled) {
			this.galleryViewPagerMakeSwipeEnabled = galleryViewPagerMakeSwipeEnabled;
		}
	}
}
