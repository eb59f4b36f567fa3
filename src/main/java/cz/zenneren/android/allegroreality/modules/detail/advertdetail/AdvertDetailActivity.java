/*
 * Shows advert details page by page from the shared static DataService.adverts. It gives its base
 * activity an adapter, layout, menu, data source and contact screens. Toggling a favorite updates
 * the advert, its list entry and the star at the current index. Opening favorites waits for
 * RESULT_OK, then doSearch passes the chosen search back to this activity's caller and finishes.
 */
package cz.zenneren.android.allegroreality.modules.detail.advertdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertList;
import cz.zenneren.android.allegroreality.adverts.Adverts;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseDetailActivity;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;

public class AdvertDetailActivity extends BaseDetailActivity {
	/**
	 * Request code for the favorites screen. onActivityResult acts on it only when the result is
	 * RESULT_OK.
	 */
	public static final int FAV_ACT_REQUEST_CODE = 313; 
	
	public static String DETAIL_PARAMS = "DETAIL_PARAMS";
	public static String LIST_POSITION = "LIST_POSITION";


	// LIFE CYCLE
	//=================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected CustomAdvertPageAdapter createPageAdapter(FragmentManager fragmentManager) {
    	return new AdvertPageAdapter(getSupportFragmentManager(), context);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes do nothing here beyond the super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case FAV_ACT_REQUEST_CODE:
					doSearch(data);
					break;
			}
		}
	}

	
	// UPDATE FAVORITE
	//=================================================================
	private void updateFavorite(boolean isFavorite) {
		// All three steps use getAdvertIndex(), so they act on the advert shown now: set the flag,
		// let the list entry add or remove itself from favorites, then redraw the star from that
		// entry.
		getAdverts().getAdvertObject(getAdvertIndex()).setFavorite(isFavorite);
		getAdverts().getAdvertListObject(getAdvertIndex()).addRemoveFavorites(context);
		updateFavoriteStar(getDetailWrapper(), getAdverts().getAdvertListObject(getAdvertIndex()));
	}

	
	// OPTIONS MENU
	//=================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three favorite items handled here; any other item goes to super and
		// its answer is returned.
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.menuAddFavorites:
				updateFavorite(true);
				break;
				
			case R.id.menuRemoveFavorites:
				updateFavorite(false);
				break;
				
			case R.id.menuFavorites:
				AppFactory.executeFavoritesActivity(context, FAV_ACT_REQUEST_CODE, startActRequestEnum);
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
    
	@Override
	protected void doSearch(Intent data) {
		// A fresh intent carries only SEARCH_REQUEST and the copied search map, so other extras in
		// data are dropped. Finishing returns them to whoever started this activity.
		Intent intent = new Intent();
		intent.putExtra("SEARCH_REQUEST", data.getStringExtra("SEARCH_REQUEST"));
		SearchFactory.copySearchMapToIntent(data, intent);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.main_list_detail_act;
	}
	
	@Override
	protected int getOptionsMenuId() {
		return R.menu.main_detail_menu;
	}

	@Override
	protected Adverts getAdverts() {
		return DataService.adverts;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isFavorite = false;
		
		AdvertList adverts = getAdverts().getAdvertList();
		int advertIndex = getAdvertIndex();
		// With no list or an index out of range, isFavorite stays false, so the Add item is shown.
		if (adverts != null && advertIndex >= 0 && advertIndex < adverts.size())
			isFavorite = adverts.get(advertIndex).isFavorite();
		
		if (isFavorite) {
			menu.findItem(R.id.menuRemoveFavorites).setVisible(true);
			menu.findItem(R.id.menuAddFavorites).setVisible(false);
		}
		else {
			menu.findItem(R.id.menuAddFavorites).setVisible(true);
			menu.findItem(R.id.menuRemoveFavorites).setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void showContactDialog(int index) {
		// Passes a list index; the overload below passes an id and type instead, matching the two
		// lookups in the contact activity.
		Intent intent = new Intent(context, AdvertDetailContactActivity.class);
		intent.putExtra("ADVERT_OBJECT_INDEX", index);
		startActivityForResult(intent, CONTACT_ACT_REQUEST_CODE);
	}

	@Override
	protected void showContactDialog(String advertId, String advertType) {
		Intent intent = new Intent(context, AdvertDetailContactActivity.class);
		intent.putExtra("ADVERT_ID", advertId);
		intent.putExtra("ADVERT_TYPE", advertType);
		startActivityForResult(intent, CONTACT_ACT_REQUEST_CODE);
	}

	@Override
	protected void doUpdateFavorite() {
		// Inverts the shown advert's current flag, so a favorite becomes a non-favorite.
		updateFavorite(!getAdverts().getAdvertObject(getAdvertIndex()).isFavorite());
	}
	
	// PAGE ADAPTER
    //=================================================================
    public class AdvertPageAdapter extends BaseDetailActivity.CustomAdvertPageAdapter {
		public AdvertPageAdapter(FragmentManager fm, Context context) {
			super(fm, context);
		}

		@Override
		public int getCount() {
			// Page count comes from the same shared adverts, so it follows that list.
			return DataService.adverts.getCount();
		}

		@Override
        public Fragment getItem(int position) {
    		AdvertPageFragment fragment = AdvertPageFragment.newInstance(context, position);
        	// Kept in fragmentMap by position; a later call for the same position replaces the
        	// entry.
        	fragmentMap.put(position, fragment);
            return fragment;
        }
    }
    
	
	// PAGE FRAGMENT
	//=================================================================
    public static class AdvertPageFragment extends BaseDetailActivity.CustomAdvertPageFragment {
		public static AdvertPageFragment newInstance(Context context, int position) {
			AdvertPageFragment pageFragment = new AdvertPageFragment();
			// Context is set on the field directly, while the position goes into the argument
			// bundle under FRAGMENT_POSITION.
			pageFragment.context = context;
			Bundle bundle = new Bundle();
			bundle.putInt("FRAGMENT_POSITION", position);
			pageFragment.setArguments(bundle);
			return pageFragment;
		}
    }
}
