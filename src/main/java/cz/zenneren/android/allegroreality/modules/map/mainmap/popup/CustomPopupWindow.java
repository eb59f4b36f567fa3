package cz.zenneren.android.allegroreality.modules.map.mainmap.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown under a view across the whole width. Its content is inflated at once, so it can be
 * filled before show. It takes no focus: Back and the map stay with the activity.
 */
public class CustomPopupWindow {

	private final View rootView;
	private final PopupWindow popupWindow;

	protected CustomPopupWindow(Context context, int layoutResId) {
		rootView = LayoutInflater.from(context).inflate(layoutResId, null);
		popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}

	/**
	 * Shows the popup directly under the anchor.
	 */
	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public boolean isShowed() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public View getRootView() {
		return rootView;
	}
}
