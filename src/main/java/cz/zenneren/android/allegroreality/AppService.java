/*
 * Holds the single KeysService built from the application context, and keeps that context in a
 * static field.
 */
package cz.zenneren.android.allegroreality;

import android.content.Context;

import cz.zenneren.android.allegroreality.keys.service.KeysService;

public class AppService {

    public static final String LOG_TAG = "ALLEGRO_MAP:";

    private static Context context = null;

    private KeysService keysService;

    public AppService(Context context) {
        AppService.context = context;
        this.keysService = new KeysService(context);
    }

    public KeysService getKeysService() { return this.keysService; }
}
