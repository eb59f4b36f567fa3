package cz.zenneren.android.allegroreality.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host glue: lets the real TabHost.TabSpec run in place of Robolectric's shadow.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
