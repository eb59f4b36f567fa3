package cz.zenneren.android.allegroreality.modules.list;

import android.text.Spanned;
import android.text.style.SuperscriptSpan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.zenneren.android.allegroreality.adverts.AdvertListObject;

/**
 * The rules of a list row's texts (AdvertListObject) beyond the ones the server's data shows: which
 * price wins, one-sided ranges, no price, the currency, and every m2 of a name.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRowTextTest {

	private static String price(String price, String min, String max, double charges, String currency) {
		AdvertListObject advert = new AdvertListObject();
		advert.price = price;
		advert.priceMin = min;
		advert.priceMax = max;
		advert.charges = charges;
		advert.currency = currency;
		return advert.getFullPrice();
	}

	@Test
	public void priceTextTakesThePriceThenTheRangeElseNoPrice() {
		assertEquals("700 EUR (+ 150 EUR)", price("700", "500", "900", 150, "EUR"));
		// a price of "0" counts as none: the range's sides each stand alone
		assertEquals("3,200,000 Kč", price("0", "3200000", "0", 0, ""));
		assertEquals("3,650,000 Kč (+ 900 Kč)", price("", null, "3650000", 900, null));
		// charges alone are no price
		assertEquals("Cena na vyžádání", price(null, "", "0", 2500, null));
	}

	@Test
	public void descriptionShowsEveryM2AsSquareMetresAndStartsUpperCase() {
		AdvertListObject advert = new AdvertListObject();
		advert.name = "pokoj 12 m2, balkon 3 m2";
		Spanned description = advert.getBaseDescription();

		assertEquals("Pokoj 12 m2, balkon 3 m2", description.toString());
		SuperscriptSpan[] spans = description.getSpans(0, description.length(), SuperscriptSpan.class);
		assertEquals(2, spans.length);
		assertEquals("2", description.subSequence(description.getSpanStart(spans[1]), description.getSpanEnd(spans[1])).toString());
	}
}
