package cz.zenneren.android.allegroreality.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Deprecated service-centre panel of the map screen; the same drawing as PopupPanel.
 */
public class TransparentPanel extends PopupPanel {

	public TransparentPanel(Context context) {
		super(context);
	}

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
