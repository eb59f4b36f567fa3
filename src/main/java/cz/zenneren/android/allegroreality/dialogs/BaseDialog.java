/*
 * Builds dialogs from one frame layout with header, body and footer slots, which subclasses fill
 * by overriding getHeaderView, getBodyView and getFooterView. onCreate inflates the frame and
 * caches the slot views. onStart then calls doBeforeStart to insert the pieces and set the title
 * and icon, and sets the window background. Subclasses that extend doBeforeStart call super first,
 * because the slots are filled only there.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;

public class BaseDialog extends Dialog {

	protected ViewGroup headerView = null;
	protected ViewGroup footerView = null;
	protected View mainHeaderView = null;
	protected View mainFooterView = null;
	protected FrameLayout mainBodyView = null;
	protected FrameLayout bodyView = null;
	protected TextView title;
	protected int iconResId;
	protected int titleResId;
	/**
	 * Lets anonymous listeners in subclasses refer to the dialog itself.
	 */
	protected Dialog dialog = this;

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int titleResId, int iconResId) {
		super(context);
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	protected void initDialog() {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentViewResId());
		setupView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog();
	}

	@Override
	protected void onStart() {
		doBeforeStart();
		// A subclass that returns null gets no window background drawable at all.
		Integer resId = getBackgroundResId();
		if (resId != null) {
			getWindow().setBackgroundDrawableResource(resId);
		} else {
			getWindow().setBackgroundDrawable(null);
		}
		super.onStart();
	}

	/**
	 * Needs setupView to have run. getBodyView must return a view, because the body is added
	 * without a check, unlike the header and footer.
	 */
	protected void doBeforeStart() {
		// body
		bodyView.addView(getBodyView(), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bodyView.setPadding(5, 0, 5, 0);
	
		// header
		View header = getHeaderView();
		if (header != null) {
			headerView.addView(header, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		
		// Footer
		View footer = getFooterView();
		if (footer != null) {
			footerView.addView(footer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		// title
		title = (TextView) headerView.findViewById(R.id.dlgTitle);
		// Title and icon are looked up in the header slot only, so a header without dlgTitle or
		// dlgIcon just skips that step.
		if (title != null) {
			title.setText(titleResId);
		}
		
		// icon
		ImageView icon = (ImageView) headerView.findViewById(R.id.dlgIcon);
		if (icon != null) {
			// An iconResId of 0, as FeedBackDialog passes, leaves the icon view with no image.
			icon.setImageResource(iconResId);
		}

	}

	/**
	 * Caches the slot views from the inflated frame. It runs from initDialog right after
	 * setContentView, so every later step needs the frame to contain these ids.
	 */
	protected void setupView() {
		headerView = (ViewGroup) getWindow().findViewById(R.id.header);
		footerView = (ViewGroup) getWindow().findViewById(R.id.footer);
		mainHeaderView = getWindow().findViewById(R.id.main_header);
		mainFooterView = getWindow().findViewById(R.id.main_footer);
		mainBodyView = (FrameLayout) getWindow().findViewById(R.id.customPanel);
		bodyView = (FrameLayout) getWindow().findViewById(R.id.custom);
	}

	protected int getContentViewResId() {
		return R.layout.base_dialog;
	}

	protected Integer getBackgroundResId() {
		return R.drawable.dialog_background_white_border_margin;
	}

	/**
	 * GONE makes the hidden part take no space. Before onCreate the views are still null, so the
	 * call does nothing.
	 */
	protected void setHeaderVisible(boolean isVisible) {
		if (mainHeaderView != null) {
			mainHeaderView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	protected void setFooterVisible(boolean isVisible) {
		if (mainFooterView != null) {
			mainFooterView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	protected View getFooterView() {
		return null;
	}

	protected View getHeaderView() {
		return View.inflate(getContext(), R.layout.base_dialog_header, null);
	}
	
	protected View getBodyView() {
		return null;
	}
	
	/**
	 * Takes effect only after doBeforeStart has found the title view, that is, once the dialog has
	 * started.
	 */
	public void setTitleTextGravity(int gravity) {
		if (title != null) {
			title.setGravity(gravity);
		}
	}
	
}
