/*
 * Supplies the contact form's advert lookups from FavDataService.adverts. A page index or an id
 * and type sent by FavoriteDetailActivity therefore resolves against the same favourites list that
 * activity pages through.
 */
package cz.zenneren.android.allegroreality.modules.detail.favoritedetail;

import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseContactActivity;
import cz.zenneren.android.allegroreality.services.FavDataService;

public class FavoriteDetailContactActivity extends BaseContactActivity {

	@Override
	protected AdvertDetailObject getDetailObject(int i) {
		return FavDataService.adverts.getAdvertDetailObject(i);
	}

	@Override
	protected AdvertDetailObject getDetailObject(String id, String type) {
		return FavDataService.adverts.getAdvertDetailObject(id, type);
	}
}
