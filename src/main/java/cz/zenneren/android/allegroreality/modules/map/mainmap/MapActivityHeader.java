package cz.zenneren.android.allegroreality.modules.map.mainmap;

import android.content.Context;
import android.view.View;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.map.mainmap.services.MainMapService;

/**
 * The map screen's top bar: list, my position and search buttons, and the silent search's
 * progress bar.
 */
public class MapActivityHeader {

	private final View headerView;
	private final View silentProgressBar;

	/**
	 * Looks the header views up in rootView and wires the buttons to the service.
	 */
	public MapActivityHeader(Context context, final MainMapService service, View rootView) {
		headerView = rootView.findViewById(R.id.btnLayout);
		silentProgressBar = rootView.findViewById(R.id.silentProgress);
		silentProgressBar.setVisibility(View.GONE);

		rootView.findViewById(R.id.btnList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				service.executeMainListActivity();
			}
		});
		rootView.findViewById(R.id.btnPosition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				service.tryToSetCurrentPosition();
			}
		});
		rootView.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				service.executeSearchActivity(service.getParentActivity().isMapPositionChangedByUser());
			}
		});
	}

	public View getSilentProgressBar() {
		return silentProgressBar;
	}

	/**
	 * The header bar; the advert popup opens under it.
	 */
	public View getHeaderView() {
		return headerView;
	}
}
