package cz.zenneren.android.allegroreality.modules.map.mainmap.popup;

import android.content.Context;
import android.view.View;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.views.PopupPanel;

/**
 * The map's advert popup (advert_popup_window_body); its close button dismisses it.
 */
public class AdvertPopupWindow extends CustomPopupWindow {

	public AdvertPopupWindow(Context context) {
		super(context, R.layout.advert_popup_window_body);
		getRootView().findViewById(R.id.mainmap_popup_btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * Shows or hides the panel's dark bottom strip (under the prev/next buttons).
	 */
	public void setBottomRectVisible(boolean visible) {
		((PopupPanel) getRootView().findViewById(R.id.mainmap_popup_window_reality)).setBottomRectVisible(visible);
	}
}
