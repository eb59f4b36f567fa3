package cz.zenneren.android.allegroreality.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host glue: lets the real ActivityGroup run in place of Robolectric's shadow.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
