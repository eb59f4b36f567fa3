/*
 * Application subclass that, at startup, publishes its context and a new AppService in static
 * fields and loads the key maps, so later static lookups find them ready.
 */
package cz.zenneren.android.allegroreality;

import android.app.Application;
import android.content.Context;

import cz.zenneren.android.allegroreality.keys.service.KeysService;

public class AllegroRealityApp extends Application {

	public static AppService appService;
	public static Context applicationContext;
	private Context context = this;

	@Override
	public void onCreate() {
		super.onCreate();

		applicationContext = context;
		appService = new AppService(context);

		appService.getKeysService().loadKeys();
	}

	public static KeysService getKeysService(){
		return appService.getKeysService();
	}
}
