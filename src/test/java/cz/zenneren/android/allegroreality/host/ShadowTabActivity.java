package cz.zenneren.android.allegroreality.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host glue: lets the real TabActivity run in place of Robolectric's shadow.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {
}
