package cz.zenneren.android.allegroreality.host;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host glue: Robolectric's LocationManager shadow refuses the GpsStatus listener calls above API 30,
 * while a device still accepts them from an app that targets SDK 16 (MyLocation registers one). The
 * host sends no satellite status, so the listener is only accepted.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
