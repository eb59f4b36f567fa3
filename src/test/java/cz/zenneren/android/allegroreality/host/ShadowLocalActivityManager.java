/*
 * Shadow for LocalActivityManager that keeps one Activity per tab id in a map. startActivity
 * builds an activity and drives it through create, start, postCreate and resume the first time an
 * id is seen, and reuses it after that. Either way it records the activity as current and returns
 * its window. getCurrentActivity and getActivity only read that state.
 */
package cz.zenneren.android.allegroreality.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host glue: starts a tab's activity under Robolectric, once per tab id, and hands its window to
 * the real TabHost, as the platform's LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity activity = activities.get(id);
		if (activity == null) {
			// Only the component's class name decides which activity is built; the intent itself
			// is then handed to the activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		// current is set on reuse as well, so going back to an earlier tab makes its activity
		// current again.
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
