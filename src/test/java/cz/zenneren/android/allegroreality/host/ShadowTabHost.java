package cz.zenneren.android.allegroreality.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host glue: replaces Robolectric's TabHost shadow, which starts no tab activity, so that the real
 * TabHost runs.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
