/*
 * Renders rows of the main advert list from the main_list_item layout, with each row's image
 * loaded through an ImageLoader that shares DataService.memoryBitmapCache. The activity clears
 * that loader's cache through the public field before new results arrive and when the screen is
 * destroyed. Each row's favorite icon flips the advert's flag, redraws the icon, and updates
 * stored favorites through the row's list object.
 */
package cz.zenneren.android.allegroreality.modules.list.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ImageLoader;

import java.util.List;

public class MainListAdapter extends ArrayAdapter<AdvertObject> {

	private Context mContext = null;
	/**
	 * Public so that the activity can clear its cache directly.
	 */
	public ImageLoader imageLoader;

	public MainListAdapter(Context mContext, int resource, List<AdvertObject> objects) {
		super(mContext, resource, objects);
		this.mContext = mContext;
		// The loader receives the list size as it is at construction; later changes to the list do
		// not reach it here.
		imageLoader = new ImageLoader(mContext, DataService.memoryBitmapCache, objects.size());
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
		ImageView favImageView;

		ViewWrapper(View base) {
			this.base = base;
		}

		ImageView getListItemLogo() {
			if (listItemLogo == null) {
				listItemLogo = (ImageView) base.findViewById(R.id.listitemLogo);
			}
			return (listItemLogo);
		}

		ImageView getListItemMarker() {
			if (listItemMarker == null) {
				listItemMarker = (ImageView) base.findViewById(R.id.listitemMarker);
			}
			return (listItemMarker);
		}

		ImageView getListItemImage() {
			if (listItemImage == null) {
				listItemImage = (ImageView) base.findViewById(R.id.listitemImage);
			}
			return (listItemImage);
		}

		TextView getListItemDescription() {
			if (listItemDescription == null) {
				listItemDescription = (TextView) base.findViewById(R.id.listitemDescription);
			}
			return (listItemDescription);
		}

		TextView getListItemPrice() {
			if (listItemPrice == null) {
				listItemPrice = (TextView) base.findViewById(R.id.listitemPrice);
			}
			return (listItemPrice);
		}

		public TextView getListItemAddress() {
			if (listItemAddress == null) {
				listItemAddress = (TextView) base.findViewById(R.id.listitemAddress);
			}
			return listItemAddress;
		}

		public ImageView getFavImageView() {
			if (favImageView == null) {
				favImageView = (ImageView) base.findViewById(R.id.listitemFav);
			}
			return favImageView;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewWrapper wrapper = null;
		View row = convertView;
		// Positions outside 0..getCount()-1 return null instead of a row.
		if (position >= 0 && position < getCount()) {
			if (row == null) {
				row = View.inflate(mContext, R.layout.main_list_item, null);
				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);

			} else {
				wrapper = (ViewWrapper) row.getTag();
			}

			final AdvertObject parentItem = getItem(position);
			final AdvertListObject item = parentItem.getAdvertListObject();

			// Passes the small icon of the advert's client type, looked up from item.type,
			// together with the image address and target view.
			imageLoader
					.displayImage(item.image, wrapper.getListItemImage(), ClientEnum.getEnumSimple(item.type).getSmallIcon());

			wrapper.getListItemMarker().setImageResource(item.getClientEnum().getMarkerId());
			wrapper.getListItemLogo().setImageResource(item.getClientEnum().getLogoId());

			wrapper.getListItemDescription().setText(item.getBaseDescription());
			wrapper.getListItemAddress().setText(item.address);
			wrapper.getListItemPrice().setText(item.getFullPrice());
			final ViewWrapper wrapper1 = wrapper;
			wrapper.getFavImageView().setImageResource(item.getFavImageId());
			// A new listener is set on each bind, replacing the old one on recycled rows; it flips
			// the flag first and only then redraws the icon.
			wrapper.getFavImageView().setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					parentItem.toggleFav();
					wrapper1.getFavImageView().setImageResource(item.getFavImageId());
					item.addRemoveFavorites(mContext);
				}
			});
		} else {
			row = null;
		}
		return (row);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	public void clearImageLoaderCache() {
		// The null check matters because the field is public and may be reassigned.
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
}
