/*
 * Keeps favourite adverts in a local SQLite table and moves them to and from the advert objects
 * the screens use. All database access goes through getDatabase, which opens one shared database
 * on first use or after it was closed, and every query closes its cursor in a finally block. Rows
 * are found by WHERE_ADVERT, which matches id and type without regard to case. checkAdvertFavorite
 * and fillAdvertList mark list entries as favourites, and displayFavPicture falls back from the
 * memory cache to the picture blob stored by insertAdvert.
 */
package cz.zenneren.android.allegroreality.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cz.zenneren.android.allegroreality.adverts.AdvertList;
import cz.zenneren.android.allegroreality.adverts.AdvertListArrayObject;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.adverts.Adverts;
import cz.zenneren.android.allegroreality.database.Favorites;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.special.MemoryBitmapCache;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Favourite adverts: the favorites table (SQLite) and the in-memory list of the favourites screen.
 * Adverts are matched by id and type, ignoring case.
 */
public class FavDataService {

	private static final String DATABASE_NAME = "favorites.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: onCreate runs only when
	 * the file is new, and onUpgrade only when this number is higher than the stored one.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Two placeholders, bound as id then type; COLLATE NOCASE makes "ABC" and "abc" match, while
	 * key() lower-cases both for the in-memory comparison.
	 */
	private static final String WHERE_ADVERT = Favorites.ADVERT_ID + " = ? COLLATE NOCASE AND "
			+ Favorites.ADVERT_TYPE + " = ? COLLATE NOCASE";

	/**
	 * The favourites screen's list; refilled in place, never replaced.
	 */
	public static Adverts adverts = new Adverts(DataService.ADVERTS_COUNT);

	/**
	 * One database object for all threads; SQLiteDatabase serialises its use.
	 */
	private static SQLiteDatabase database;

	/**
	 * Synchronized so that two threads calling at once open only one database. The application
	 * context keeps the helper from holding on to an activity, and a closed database is reopened
	 * instead of returned.
	 */
	private static synchronized SQLiteDatabase getDatabase(Context context) {
		if (database == null || !database.isOpen()) {
			database = new FavoritesOpenHelper(context.getApplicationContext()).getWritableDatabase();
		}
		return database;
	}

	public static boolean isAdvertFavorite(Context context, AdvertListObject advert) {
		Cursor cursor = getDatabase(context).query(Favorites.TABLE_NAME, new String[] { Favorites._ID }, WHERE_ADVERT,
				new String[] { advert.id, advert.type }, null, null, null);
		try {
			// True when at least one row matches; the same advert can be stored more than once,
			// since insertAdvert does not check first.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the advert's list fields and, when the cache holds it, its picture.
	 */
	public static void insertAdvert(Context context, AdvertListObject advert) {
		ContentValues values = new ContentValues();
		values.put(Favorites.ADVERT_ID, advert.id);
		values.put(Favorites.ADVERT_TYPE, advert.type);
		values.put(Favorites.CHARGES, advert.charges);
		values.put(Favorites.PICTURE_URL, advert.image);
		values.put(Favorites.CURRENCY, advert.currency);
		values.put(Favorites.NAME, advert.name);
		values.put(Favorites.ADDRESS, advert.address);
		values.put(Favorites.PRICE, advert.price);
		values.put(Favorites.PRICE_MIN, advert.priceMin);
		values.put(Favorites.PRICE_MAX, advert.priceMax);
		values.put(Favorites.GPS_LAT, advert.gpsLat);
		values.put(Favorites.GPS_LNG, advert.gpsLng);
		values.put(Favorites.CREATED, advert.created);
		// The memory cache is keyed by picture URL; when it has no entry, no PICTURE value is put
		// and the column stays null.
		Bitmap picture = DataService.memoryBitmapCache.get(advert.image);
		if (picture != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// JPEG at quality 85 of 100; displayFavPicture decodes these bytes back with
			// BitmapFactory.
			picture.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
			values.put(Favorites.PICTURE, bytes.toByteArray());
		}
		// The table has no unique constraint on id and type, so inserting a stored advert again
		// adds a second row.
		getDatabase(context).insert(Favorites.TABLE_NAME, null, values);
	}

	public static void deleteAdvert(Context context, String advertId, String advertType) {
		// Removes every row matching the id and type, duplicates included; a pair with no row
		// changes nothing.
		getDatabase(context).delete(Favorites.TABLE_NAME, WHERE_ADVERT, new String[] { advertId, advertType });
	}

	/**
	 * Marks the stored adverts of the list as favourites.
	 */
	public static void checkAdvertFavorite(Context context, AdvertList list) {
		// Reads every stored id/type pair once into a set, so the list is checked with one query
		// instead of one per advert.
		Set<String> keys = new HashSet<String>();
		Cursor cursor = getDatabase(context).query(Favorites.TABLE_NAME,
				new String[] { Favorites.ADVERT_ID, Favorites.ADVERT_TYPE }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				keys.add(key(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		for (AdvertObject advertObject : list) {
			// Only sets the flag; an advert absent from the table keeps whatever flag it already
			// has.
			if (keys.contains(key(advertObject.getId(), advertObject.getType()))) {
				advertObject.setFavorite(true);
			}
		}
	}

	/**
	 * Refills the list with every stored advert, each marked as favourite.
	 */
	public static void fillAdvertList(Context context, AdvertList list) {
		// All columns, ordered by _ID, which AUTOINCREMENT makes the insertion order, so the
		// oldest favourite comes first.
		Cursor cursor = getDatabase(context).query(Favorites.TABLE_NAME, null, null, null, null, null, Favorites._ID);
		AdvertListArrayObject arrayObject = new AdvertListArrayObject();
		try {
			arrayObject.advertListObjects = new AdvertListObject[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				AdvertListObject advert = new AdvertListObject();
				advert.id = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.ADVERT_ID));
				advert.type = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.ADVERT_TYPE));
				advert.charges = cursor.getDouble(cursor.getColumnIndexOrThrow(Favorites.CHARGES));
				advert.image = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.PICTURE_URL));
				advert.currency = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.CURRENCY));
				advert.name = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.NAME));
				advert.address = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.ADDRESS));
				advert.price = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.PRICE));
				advert.priceMin = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.PRICE_MIN));
				advert.priceMax = cursor.getString(cursor.getColumnIndexOrThrow(Favorites.PRICE_MAX));
				advert.gpsLat = cursor.getDouble(cursor.getColumnIndexOrThrow(Favorites.GPS_LAT));
				advert.gpsLng = cursor.getDouble(cursor.getColumnIndexOrThrow(Favorites.GPS_LNG));
				advert.created = cursor.getLong(cursor.getColumnIndexOrThrow(Favorites.CREATED));
				arrayObject.advertListObjects[i++] = advert;
			}
		} finally {
			cursor.close();
		}
		// count mirrors the array length, so an empty table yields an empty array with count 0.
		arrayObject.count = arrayObject.advertListObjects.length;
		list.clearAndAdd(arrayObject);
		for (AdvertObject advertObject : list) {
			advertObject.setFavorite(true);
		}
	}

	/**
	 * Loads the detail of every advert in the list from the server. Blocking: call it off the UI
	 * thread.
	 */
	public static void loadFavoriteDetails(Context context, AdvertList list, MemoryBitmapCache cache) {
		for (AdvertObject advertObject : list) {
			// Runs one advert after another, so the time grows with the number of favourites.
			advertObject.setAdvertDetailObject(DataService.loadAdvertDetail(context, advertObject.getId(), advertObject.getType()));
		}
	}

	/**
	 * Shows the cached picture, else the stored one (and caches it), else the advert type's icon.
	 */
	public static void displayFavPicture(Context context, String advertId, String advertType, ImageView imageView,
			String pictureUrl, MemoryBitmapCache cache) {
		Bitmap bitmap = cache.get(pictureUrl);
		if (bitmap == null) {
			Cursor cursor = getDatabase(context).query(Favorites.TABLE_NAME, new String[] { Favorites.PICTURE },
					WHERE_ADVERT, new String[] { advertId, advertType }, null, null, null);
			try {
				// A row inserted without a cached picture has a null PICTURE column, and no
				// matching row leaves moveToFirst false; both keep bitmap null.
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					byte[] data = cursor.getBlob(0);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} finally {
				cursor.close();
			}
			if (bitmap != null) {
				// Cached under the URL, so the next call for the same URL skips the database.
				cache.put(pictureUrl, bitmap);
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(ClientEnum.getEnumSimple(advertType).getSmallIcon());
		}
	}

	private static String key(String advertId, String advertType) {
		// String.valueOf turns a null id or type into "null", and the newline separator keeps
		// pairs apart: ("ab", "c") gives "ab\nc" while ("a", "bc") gives "a\nbc".
		return String.valueOf(advertId).toLowerCase(Locale.ROOT) + "\n" + String.valueOf(advertType).toLowerCase(Locale.ROOT);
	}

	private static class FavoritesOpenHelper extends SQLiteOpenHelper {

		FavoritesOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// fillAdvertList looks up each column with getColumnIndexOrThrow, so a column missing
			// from this statement makes it throw.
			db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
					+ Favorites._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Favorites.ADVERT_ID + " TEXT, "
					+ Favorites.ADVERT_TYPE + " TEXT, "
					+ Favorites.CHARGES + " REAL, "
					+ Favorites.PICTURE + " BLOB, "
					+ Favorites.PICTURE_URL + " TEXT, "
					+ Favorites.CURRENCY + " TEXT, "
					+ Favorites.NAME + " TEXT, "
					+ Favorites.ADDRESS + " TEXT, "
					+ Favorites.PRICE + " TEXT, "
					+ Favorites.PRICE_MIN + " TEXT, "
					+ Favorites.PRICE_MAX + " TEXT, "
					+ Favorites.GPS_LAT + " REAL, "
					+ Favorites.GPS_LNG + " REAL, "
					+ Favorites.CREATED + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
