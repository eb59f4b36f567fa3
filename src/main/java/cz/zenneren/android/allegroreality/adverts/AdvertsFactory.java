/*
 * Replaces the shared advert list in DataService with a new batch, then has FavDataService check
 * that same list against the stored favorites.
 */
package cz.zenneren.android.allegroreality.adverts;

import android.content.Context;

import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;

public class AdvertsFactory {
	
	public static void fillAdverts(Context context, AdvertListArrayObject adAr) {
		DataService.adverts.clearAndAdd(adAr);
		FavDataService.checkAdvertFavorite(context, DataService.adverts.getAdvertList());
	}
	
}
