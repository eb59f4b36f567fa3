/*
 * Checks, under Robolectric, the rules of the favourites store reached through FavDataService and
 * the price sort of AdvertList. The store tests first empty the table through clearStored, which
 * reads every stored advert and deletes each by id and type, so counts and reads at index 0 see
 * only that test's rows. The advert helper builds list rows with just the fields a test needs. The
 * sort test works on lists in memory and never touches the store.
 */
package cz.zenneren.android.allegroreality.modules.list;

import android.content.Context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.zenneren.android.allegroreality.adverts.AdvertList;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.services.FavDataService;

/**
 * The rules the favourites rest on: the table's matching and contents, and the price order of the
 * favourites' sort.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteRulesTest {

	/**
	 * The Robolectric application, passed to every FavDataService call so all the tests here work
	 * on the same store.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sets only id, type, price and priceMax; every other field keeps its default, and null stands
	 * for a missing value.
	 */
	private static AdvertListObject advert(String id, String type, String price, String priceMax) {
		AdvertListObject advert = new AdvertListObject();
		advert.id = id;
		advert.type = type;
		advert.price = price;
		advert.priceMax = priceMax;
		return advert;
	}

	/**
	 * Reads the whole table by letting FavDataService fill an empty AdvertList.
	 */
	private AdvertList stored() {
		AdvertList stored = new AdvertList(0);
		FavDataService.fillAdvertList(context, stored);
		return stored;
	}

	/**
	 * Deletes by the stored id and type, so each stored row is matched exactly once.
	 */
	private void clearStored() {
		for (AdvertObject advert : stored()) {
			FavDataService.deleteAdvert(context, advert.getId(), advert.getType());
		}
	}

	/**
	 * Collects the ids in list order, so a whole sort result compares as one list.
	 */
	private static List<String> ids(AdvertList list) {
		List<String> ids = new ArrayList<String>();
		for (AdvertObject advert : list) {
			ids.add(advert.getId());
		}
		return ids;
	}

	@Test
	public void storedAdvertsMatchByIdAndTypeIgnoringCase() {
		clearStored();
		// The stored id holds an apostrophe and differs from the later lookups only in letter
		// case.
		FavDataService.insertAdvert(context, advert("A'7", "bezrealitky", "1", null));

		// Id and type in another case still match; the same id with another type does not.
		assertTrue(FavDataService.isAdvertFavorite(context, advert("a'7", "BEZREALITKY", null, null)));
		assertFalse(FavDataService.isAdvertFavorite(context, advert("A'7", "wikireality", null, null)));
		AdvertList searched = new AdvertList(new AdvertListObject[] { advert("a'7", "BezRealitky", null, null),
				advert("A'7", "wikireality", null, null), advert("A'8", "bezrealitky", null, null) });
		// Marks every row of the list in one call; expected true, false, false: a match ignoring
		// case, another type, another id.
		FavDataService.checkAdvertFavorite(context, searched);
		assertEquals(List.of(true, false, false), List.of(searched.get(0).isFavorite(), searched.get(1).isFavorite(),
				searched.get(2).isFavorite()));

		// Deletion matches ignoring case as well, so the table is empty afterwards.
		FavDataService.deleteAdvert(context, "a'7", "BEZREALITKY");
		assertEquals(0, stored().size());
	}

	@Test
	public void storedAdvertReadsBackWithItsListFieldsAsAFavourite() {
		clearStored();
		AdvertListObject advert = advert("3002", "ideveloper", "", "5400000");
		advert.priceMin = "4800000";
		advert.charges = 1500;
		advert.currency = "EUR";
		advert.name = "Byt 2+kk, 61 m2";
		advert.address = "Rohanské nábřeží 21";
		advert.image = "http://server.example/images/flat4.png";
		advert.gpsLat = 50.093;
		advert.gpsLng = 14.452;
		advert.created = 1375300000;
		FavDataService.insertAdvert(context, advert);

		// The table was cleared and holds one insert, so that advert is at index 0.
		AdvertObject back = stored().get(0);
		assertTrue(back.isFavorite() && back.getAdvertListObject().isFavorite());
		AdvertListObject read = back.getAdvertListObject();
		assertEquals(advert.getFullPrice(), read.getFullPrice());
		assertEquals(List.of("3002", "ideveloper", "", "4800000", "5400000", "Byt 2+kk, 61 m2", "Rohanské nábřeží 21", advert.image),
				List.of(read.id, read.type, read.price, read.priceMin, read.priceMax, read.name, read.address, read.image));
		// created is cast to double so all three values are Doubles and List equality compares
		// like with like.
		assertEquals(List.of(50.093, 14.452, 1375300000.0), List.of(read.gpsLat, read.gpsLng, (double) read.created));
	}

	@Test
	public void priceSortsUseTheTopOfARangeAndPutAdvertsWithoutPriceLast() {
		AdvertList list = new AdvertList(new AdvertListObject[] { advert("none", "x", null, null),
				advert("plain", "x", "6000000", null), advert("range", "x", "", "5400000"), advert("cheap", "x", "8000", "") });

		// Ascending, each advert takes its price, else the range's top: cheap 8000 (priceMax ""
		// ignored), range 5400000, plain 6000000, and none has no price so it goes last.
		list.sortBy(SortEnum._PRICE_ASC, null);
		assertEquals(List.of("cheap", "range", "plain", "none"), ids(list));
		// Descending gives plain, range, cheap; none still comes last rather than first.
		list.sortBy(SortEnum._PRICE_DESC, null);
		assertEquals(List.of("plain", "range", "cheap", "none"), ids(list));

		// a zero price is no price either, and two adverts without one keep their order
		list = new AdvertList(new AdvertListObject[] { advert("zero", "x", "0", null), advert("none", "x", null, null),
				advert("plain", "x", "6000000", null), advert("none2", "x", "", ""), advert("cheap", "x", "8000", "") });
		// zero, none and none2 all count as having no price, so they follow the priced rows in
		// their input order, in both directions.
		list.sortBy(SortEnum._PRICE_ASC, null);
		assertEquals(List.of("cheap", "plain", "zero", "none", "none2"), ids(list));
		list.sortBy(SortEnum._PRICE_DESC, null);
		assertEquals(List.of("plain", "cheap", "zero", "none", "none2"), ids(list));
	}
}
