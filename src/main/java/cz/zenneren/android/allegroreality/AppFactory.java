/*
 * Static helpers shared across screens: they open dialogs, launch map, street-view and directions
 * intents, start the favourites and search screens for a result, show toasts and read resources,
 * and persist sort orders in preferences. Several helpers read
 * AllegroRealityApp.applicationContext, so they need AllegroRealityApp.onCreate to have run first.
 * The shared handler lets the feedback dialog report its outcome back on the main thread. The
 * search launchers read the stored list sort order, so whatever setSortEnum last wrote travels to
 * the search screen.
 */
package cz.zenneren.android.allegroreality;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.dialogs.AboutDialog;
import cz.zenneren.android.allegroreality.dialogs.BaseDialog;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.FeedBackDialog;
import cz.zenneren.android.allegroreality.dialogs.MortgageDialog;
import cz.zenneren.android.allegroreality.dialogs.SingleChoiceDialog;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.list.FavListActivity;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.special.ExceptionFactory;
import cz.zenneren.android.allegroreality.special.Preferences;

public class AppFactory {

	/**
	 * Preference keys for the list and favourites sort orders, so the two orders are stored and
	 * read independently.
	 */
	public static String LIST_SORT_BY = "LIST_SORT_BY";
	public static String FAV_SORT_BY = "FAV_SORT_BY";
	
	/**
	 * Bound to the main looper so toasts run on the UI thread whichever thread sends the message.
	 * FEEDBACK_SENT shows a fixed success toast, FEEDBACK_SEND_ERROR hands the message bundle to
	 * ExceptionFactory, and any other message is ignored.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case FeedBackDialog.FEEDBACK_SENT:
					showToastMessage(AllegroRealityApp.applicationContext, getResourceString(R.string.feedback_MessageSent), Toast.LENGTH_LONG);
					break;
				case FeedBackDialog.FEEDBACK_SEND_ERROR:
					ExceptionFactory.showToastFromHandler(AllegroRealityApp.applicationContext, msg.getData());
					break;
			}
		}
	};

	/**
	 * Shows a single-choice list built from the about array; the chosen item, not the button,
	 * selects the follow-up dialog.
	 */
	public static void showAboutDialog(final Context context){

		Dialogs.aboutDialog(context, R.array.about, new SingleChoiceDialog.OnSingleChoiceDialogListener(){

			@Override
			public void onSingleChoiceDialog(Dialog dialog, int which, int item) {
				// Item 0 opens the about dialog and item 1 the feedback dialog, which receives the
				// handler above to report its result; other items do nothing.
				switch (item){
					case 0:
						AboutDialog.showDialog(context);
						break;
					case 1:
						FeedBackDialog.showDialog(context, handler);
						break;
				}
			}
		});
	}

	public static void showMortgageDialog(final Context context, int advertPrice){
		// The click listener body is empty, so choosing a loan amount and period here triggers
		// nothing further.
		MortgageDialog.showDialog(context, advertPrice, 30, new MortgageDialog.OnMortgageDialogClickListener(){
			@Override
			public void onClick(BaseDialog dialog, int tag, int loanAmount, int loanPeriod) {}
		});
	}

	/**
	 * Delegates with -1 as advertPrice when no advert price is at hand.
	 */
	public static void showMortgageDialog(final Context context){
		showMortgageDialog(context, -1);
	}

    /**
     * Builds a directions URL to the advert's coordinates; any exception, including a missing
     * target activity or missing GPS data, ends in a toast instead of propagating.
     */
    public static void executeDirections(final Context context, AdvertDetailObject advertDetailObject)
    {
    	try
    	{
    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" + advertDetailObject.getLat() + "," + advertDetailObject.getLng()));
             // The explicit component makes the intent go only to that maps activity; if it is not
             // installed, startActivity throws and the catch shows the toast.
             intent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
             context.startActivity(intent);
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(context, R.string.direction_not_available, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Opens a street-view URI at the advert's coordinates; any exception, such as no handling app,
     * becomes a toast.
     */
    public static void executeStreetView(Context context, final AdvertDetailObject advertDetailObject)
    {
    	try
    	{
	    	String geoUriString = "google.streetview:cbll=" + advertDetailObject.getLat() + "," + advertDetailObject.getLng() + "&cbp=1,99.56,,1,-5.27&mz=21";
	    	Uri geoUri = Uri.parse(geoUriString);
			Intent mapCall = new Intent(android.content.Intent.ACTION_VIEW, geoUri);
	    	context.startActivity(mapCall);
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(context, R.string.street_view_not_available, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Opens a geo URI centred on the advert with a query pin at the same point. There is no
     * try/catch, so a missing handler or missing GPS data throws to the caller.
     */
    public static void executeMap(Context context, final AdvertDetailObject advertDetailObject)
    {
    	String geoUriString = "geo:" + advertDetailObject.getLat() + "," + advertDetailObject.getLng() + "?q=" + advertDetailObject.getLat() + "," + advertDetailObject.getLng() + "&z=17";
    	Uri geoUri = Uri.parse(geoUriString);
		Intent mapCall = new Intent(android.content.Intent.ACTION_VIEW, geoUri);
		context.startActivity(mapCall);
    }

	/**
	 * context must be an Activity or the cast throws; the result comes back to that activity's
	 * onActivityResult under returnCode, and the request enum travels as its toString text.
	 */
	public static void executeFavoritesActivity(Context context, int returnCode, StartActRequestEnum startActRequestEnum)
    {
    	Intent intent = new Intent(context, FavListActivity.class);
    	intent.putExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM, startActRequestEnum.toString());
    	((Activity)context).startActivityForResult(intent, returnCode);
    }

    /**
     * Passes the stored list sort order by name and marks the map position as not changed by the
     * user.
     */
    public static void executeSearchActivity(Context context, int returnCode, StartActRequestEnum startActRequestEnum)
    {
    	Intent intent = new Intent(context, SearchActivity.class);
    	intent.putExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM, startActRequestEnum.toString());
    	intent.putExtra(SortEnum.SORT_BY_ENUM, SortEnum.getName(getSortEnum(context)));
		intent.putExtra("MAP_POSITION_CHANGED_BY_USER", false);
		((Activity)context).startActivityForResult(intent, returnCode);
    }

	/**
	 * Same as the overload above, but the caller decides the MAP_POSITION_CHANGED_BY_USER flag.
	 */
	public static void executeSearchActivity(Context context, int returnCode, StartActRequestEnum startActRequestEnum, boolean mapPositionChangedByUser)
	{
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM, startActRequestEnum.toString());
		intent.putExtra(SortEnum.SORT_BY_ENUM, SortEnum.getName(getSortEnum(context)));
		intent.putExtra("MAP_POSITION_CHANGED_BY_USER", mapPositionChangedByUser);
		((Activity)context).startActivityForResult(intent, returnCode);
	}

    public static void showToastMessage(Context context, CharSequence text, int duration){
		Toast.makeText(context, text, duration).show();
	}
	
	public static void showToastMessageLongDuration(Context context, CharSequence text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Relies on applicationContext, so calling it before the application's onCreate throws a
	 * NullPointerException.
	 */
	public static String getResourceString(int id){
		return AllegroRealityApp.applicationContext.getString(id);
	}

	public static Resources getResources(){
		return AllegroRealityApp.applicationContext.getResources();
	}

	/**
	 * When nothing is stored, the name of _AGE_DESC is the default, which SortEnum.getEnum turns
	 * back into the enum.
	 */
	public static SortEnum getSortEnum(Context context){
		return SortEnum.getEnum(Preferences.readPreferenceString(context, LIST_SORT_BY, SortEnum.getName(SortEnum._AGE_DESC)));
	}
	
	public static void setSortEnum(Context context, SortEnum value){
		Preferences.writePreference(context, LIST_SORT_BY, SortEnum.getName(value));
	}
	
	/**
	 * Writes the same default that getSortEnum falls back to, so both reset paths agree.
	 */
	public static void setDefaultSortEnum(Context context) {
		Preferences.writePreference(context, LIST_SORT_BY, SortEnum.getName(SortEnum._AGE_DESC));
	}
	
	/**
	 * Reads the favourites order from its own key, with the same _AGE_DESC default as the list
	 * order.
	 */
	public static SortEnum getFavSortEnum(Context context){
		return SortEnum.getEnum(Preferences.readPreferenceString(context, FAV_SORT_BY, SortEnum.getName(SortEnum._AGE_DESC)));
	}
	
	public static void setFavSortEnum(Context context, SortEnum value){
		Preferences.writePreference(context, FAV_SORT_BY, SortEnum.getName(value));
	}}
