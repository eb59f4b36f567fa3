/*
 * Renders rows of the favorites list from the fav_list_item layout, showing each advert's image,
 * marker, logo, description, address, price, active or inactive state, and a favorite toggle.
 * Although the type is generic, getView casts every item to AdvertObject, so only such items may
 * be supplied. A tap on the favorite icon flips the item's flag. If the same advert is present in
 * the main list map under its id and type, that copy is flipped too and stored through it;
 * otherwise the item is stored itself.
 */
package cz.zenneren.android.allegroreality.modules.list.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertKey;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;

import java.util.List;

public class FavListAdapter<T> extends ArrayAdapter<T> {

	private Context mContext = null;

	public FavListAdapter(Context mContext, int resource, List<T> objects) {
		super(mContext, resource, objects);
		this.mContext = mContext;
	}

	@SuppressWarnings("unchecked")
	public T getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Caches each child view after its first findViewById; it is kept in the row's tag so recycled
	 * rows skip the lookups.
	 */
	class ViewWrapper {

		View base;
		ImageView listItemMarker;
		ImageView listItemLogo;
		ImageView listItemImage;
		TextView listItemDescription;
		TextView listItemPrice;
		TextView listItemAddress;
		TextView listItemActive;
		ImageView favImageView;

		ViewWrapper(View base) {
			this.base = base;
		}

		ImageView getListItemLogo() {
			if (listItemLogo == null) {
				listItemLogo = (ImageView) base.findViewById(R.id.favItemLogo);
			}
			return (listItemLogo);
		}

		ImageView getListItemMarker() {
			if (listItemMarker == null) {
				listItemMarker = (ImageView) base.findViewById(R.id.favItemMarker);
			}
			return (listItemMarker);
		}

		ImageView getListItemImage() {
			if (listItemImage == null) {
				listItemImage = (ImageView) base.findViewById(R.id.favItemImage);
			}
			return (listItemImage);
		}

		TextView getListItemDescription() {
			if (listItemDescription == null) {
				listItemDescription = (TextView) base.findViewById(R.id.favItemDescription);
			}
			return (listItemDescription);
		}

		TextView getListItemPrice() {
			if (listItemPrice == null) {
				listItemPrice = (TextView) base.findViewById(R.id.favItemPrice);
			}
			return (listItemPrice);
		}

		public TextView getListItemAddress() {
			if (listItemAddress == null) {
				listItemAddress = (TextView) base.findViewById(R.id.favItemAddress);
			}
			return listItemAddress;
		}

		public ImageView getFavImageView() {
			if (favImageView == null) {
				favImageView = (ImageView) base.findViewById(R.id.favItemFav);
			}
			return favImageView;
		}

		public TextView getListItemActive() {
			if (listItemActive == null) {
				listItemActive = (TextView) base.findViewById(R.id.favItem_Active);
			}
			return listItemActive;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewWrapper wrapper = null;
		View row = convertView;

		// New rows are inflated and given a wrapper; a recycled row must have been made here so
		// that its tag is a ViewWrapper.
		if (row == null) {
			row = View.inflate(mContext, R.layout.fav_list_item, null);
			wrapper = new ViewWrapper(row);
			row.setTag(wrapper);

		} else {
			wrapper = (ViewWrapper) row.getTag();
		}

		// Throws ClassCastException if the list holds anything other than AdvertObject.
		final AdvertObject parentItem = (AdvertObject) getItem(position);
		final AdvertListObject item = parentItem.getAdvertListObject();

		// The picture is shown through FavDataService using the advert's id and type and the
		// app-wide memoryBitmapCache.
		FavDataService.displayFavPicture(mContext, item.id, item.type, wrapper.getListItemImage(), item.image,
				DataService.memoryBitmapCache);

		wrapper.getListItemMarker().setImageResource(item.getClientEnum().getMarkerId());
		wrapper.getListItemLogo().setImageResource(item.getClientEnum().getLogoId());

		wrapper.getListItemDescription().setText(item.getBaseDescription());
		wrapper.getListItemAddress().setText(item.address);
		wrapper.getListItemPrice().setText(item.getFullPrice());
		// Final copy so the click listener can reach the wrapper.
		final ViewWrapper wrapper1 = wrapper;
		wrapper.getFavImageView().setImageResource(item.getFavImageId());
		// Active adverts get the active label in dark green; inactive ones get the inactive label
		// in dark red.
		wrapper.getListItemActive().setText((parentItem.isActive()) ? R.string.active : R.string.inactive);
		wrapper.getListItemActive().setTextColor(
				(parentItem.isActive()) ? mContext.getResources().getColor(R.color.dark_green) : mContext.getResources()
						.getColor(R.color.dark_red));
		// A new listener is set on each bind, replacing the previous one on a recycled view so
		// that a click acts on the item now shown.
		wrapper.getFavImageView().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				parentItem.toggleFav();
				wrapper1.getFavImageView().setImageResource(item.getFavImageId());
				// Looks up the main list copy by AdvertKey(id, type); if there is one, it is
				// flipped as well so that both lists show the same state, and favorites are
				// updated through it.
				AdvertObject advertObject = DataService.adverts.getAdvertList().getMap().get(new AdvertKey(item.id, item.type));
				if (advertObject != null) {
					advertObject.toggleFav();
					advertObject.getAdvertListObject().addRemoveFavorites(mContext);
				} else {
					item.addRemoveFavorites(mContext);
				}
			}
		});
		return (row);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
}
