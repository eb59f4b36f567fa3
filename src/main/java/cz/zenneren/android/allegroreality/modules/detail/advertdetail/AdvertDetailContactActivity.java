/*
 * Contact screen that fetches advert details from the shared DataService.adverts, either by list
 * index or by advert id and type, matching the two ways AdvertDetailActivity opens it.
 */
package cz.zenneren.android.allegroreality.modules.detail.advertdetail;

import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseContactActivity;
import cz.zenneren.android.allegroreality.services.DataService;

public class AdvertDetailContactActivity extends BaseContactActivity {

	@Override
	protected AdvertDetailObject getDetailObject(int advertObjectIndex) {
		return DataService.adverts.getAdvertDetailObject(advertObjectIndex);
	}

	@Override
	protected AdvertDetailObject getDetailObject(String advertId, String advertType) {
		return DataService.adverts.getAdvertDetailObject(advertId, advertType);
	}
}
