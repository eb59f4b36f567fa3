/*
 * Pages through favourite adverts held in FavDataService.adverts and lets the user toggle the
 * favourite flag from the options menu. A toggle sets the flag on the favourites copy. It also
 * sets it on the matching advert in DataService.adverts, looked up by an AdvertKey of id and type,
 * and then refreshes the star. Contact requests start FavoriteDetailContactActivity with either
 * the page index or the id and type, and that activity reads the same favourites store. A search
 * request is passed back to the caller as the result instead of being run here.
 */
package cz.zenneren.android.allegroreality.modules.detail.favoritedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertKey;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.adverts.Adverts;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseContactActivity;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseDetailActivity;
import cz.zenneren.android.allegroreality.search.SearchFactory;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;

public class FavoriteDetailActivity extends BaseDetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected CustomAdvertPageAdapter createPageAdapter(FragmentManager fm) {
		return new FavoritePageAdapter(getSupportFragmentManager(), context);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Exactly one of the add and remove items is visible, chosen by the current page's
		// favourite flag.
		boolean isFavorite = this.getAdverts().getAdvertObject(getAdvertIndex()).isFavorite();
		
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
	
	private void updateFavorite(boolean isFavorite) {
		// The favourites copy is flagged first. When the main list also holds this advert, its
		// flag is set too and its list object performs addRemoveFavorites; otherwise the
		// favourites list object does. Either way addRemoveFavorites runs once.
		this.getAdverts().getAdvertObject(getAdvertIndex()).setFavorite(isFavorite);
		AdvertObject advertObject = DataService.adverts.getAdvertList().getMap().get(new AdvertKey(this.getAdverts().getAdvertObject(getAdvertIndex()).getId(), this.getAdverts().getAdvertObject(getAdvertIndex()).getType()));
		if (advertObject!=null) {
			advertObject.setFavorite(isFavorite);
			advertObject.getAdvertListObject().addRemoveFavorites(context);
		}
		else
			this.getAdverts().getAdvertListObject(getAdvertIndex()).addRemoveFavorites(context);
		// The star is redrawn from the favourites list object for the current page.
		this.updateFavoriteStar(getDetailWrapper(), this.getAdverts().getAdvertListObject(getAdvertIndex()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		switch (item.getItemId()) {
		case R.id.menuAddFavorites:
			ret = true;
			updateFavorite(true);
			break;
		case R.id.menuRemoveFavorites:
			ret = true;
			updateFavorite(false);
			break;
		// This item always clears the flag, following the same steps as updateFavorite(false) with
		// the steps written out inline.
		case R.id.menuFavorites:
			ret = true;
			this.getAdverts().getAdvertObject(getAdvertIndex()).setFavorite(false);
			AdvertObject advertObject = DataService.adverts.getAdvertList().getMap().get(new AdvertKey(this.getAdverts().getAdvertObject(getAdvertIndex()).getId(), this.getAdverts().getAdvertObject(getAdvertIndex()).getType()));
			if (advertObject!=null) {
				advertObject.setFavorite(false);
				advertObject.getAdvertListObject().addRemoveFavorites(context);
			}
			else
				this.getAdverts().getAdvertListObject(getAdvertIndex()).addRemoveFavorites(context);
			this.updateFavoriteStar(getDetailWrapper(), this.getAdverts().getAdvertListObject(getAdvertIndex()));
			break;
		default:
			// Items not handled here fall through to the base activity.
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.main_list_detail_act;
	}
	
	@Override
	protected int getOptionsMenuId() {
		return R.menu.fav_detail_menu;
	}
	
	@Override
	protected Adverts getAdverts() {
		return FavDataService.adverts;
	}
	
	@Override
	protected void doSearch(Intent intent) {
		// The search request and its parameter map are copied into the result, and finishing hands
		// them to the caller instead of searching from this screen.
		Intent mIntent = new Intent();
		mIntent.putExtra("SEARCH_REQUEST", intent.getStringExtra("SEARCH_REQUEST"));
		SearchFactory.copySearchMapToIntent(intent, mIntent);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	@Override
	protected void showContactDialog(int i) {
		Intent intent = new Intent(context, FavoriteDetailContactActivity.class);
		// The index refers to FavDataService.adverts, the same list FavoriteDetailContactActivity
		// reads it from.
		intent.putExtra(BaseContactActivity.ADVERT_OBJECT_INDEX, i);
		startActivityForResult(intent, CONTACT_ACT_REQUEST_CODE);
	}

	@Override
	protected void showContactDialog(String id, String type) {
		Intent intent = new Intent(context, FavoriteDetailContactActivity.class);
		intent.putExtra(BaseContactActivity.ADVERT_ID, id);
		intent.putExtra(BaseContactActivity.ADVERT_TYPE, type);
		startActivityForResult(intent, CONTACT_ACT_REQUEST_CODE);
	}

	@Override
	protected void doUpdateFavorite() {
		// Flips the current page's flag, for example from favourite to not favourite, through the
		// same path as the menu items.
		this.updateFavorite(!this.getAdverts().getAdvertObject(getAdvertIndex()).isFavorite());		
	}


	public class FavoritePageAdapter extends CustomAdvertPageAdapter {

		public FavoritePageAdapter(android.support.v4.app.FragmentManager fm, Context context) {
			super(fm, context);
		}


		/**
		 * This method will be invoked when a page is requested to create
		 */
		@Override
		public Fragment getItem(int i) {
			FavoritePageFragment fragment = FavoritePageFragment.newInstance(i);
			// Records each created page under its position in the inherited fragmentMap.
			fragmentMap.put(i, fragment);
			return fragment;
		}

		/**
		 * Returns the number of pages
		 */
		@Override
		public int getCount() {
			// The page count follows the favourites list, so it changes as that list changes.
			return FavoriteDetailActivity.this.getAdverts().getCount();
		}

	}

	public static class FavoritePageFragment extends CustomAdvertPageFragment {
		
		public static FavoritePageFragment newInstance(int position) {
			FavoritePageFragment pageFragment = new FavoritePageFragment();
			Bundle arguments = new Bundle();
			// The position is kept in the fragment arguments under FRAGMENT_POSITION, which the
			// framework restores when it recreates the fragment.
			arguments.putInt("FRAGMENT_POSITION", position);
			pageFragment.setArguments(arguments);
			return pageFragment;
		}
		
	}
}
