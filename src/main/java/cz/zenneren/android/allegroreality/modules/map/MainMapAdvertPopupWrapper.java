/*
 * Builds the paged body of a map advert popup inside a CustomPopupWindow. The constructor inflates
 * one page per advert into a ViewFlipper and fills each page through its own AdvertPopupWrapper.
 * It also wires a per-page favourite toggle, swipe gestures, prev/next buttons and a counter text.
 * All flip paths read the flipper's displayed child back into advertIndex and refresh the counter.
 * A single tap hands that advert's item index to the listener set by setOnClickListener. Every
 * view lookup goes through the parent's root view, so that layout must already hold the flipper,
 * counter and button panel ids.
 */
package cz.zenneren.android.allegroreality.modules.map;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObjectWrapper;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.modules.map.mainmap.popup.AdvertPopupWindow;
import cz.zenneren.android.allegroreality.modules.map.mainmap.popup.CustomPopupWindow;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ImageLoader;
import cz.zenneren.android.allegroreality.special.MemoryBitmapCache;
import cz.zenneren.android.allegroreality.special.ViewFlipperFactory;

import java.util.List;

public class MainMapAdvertPopupWrapper {

	private ViewFlipper viewFlipper = null;
	private TextView bottomText;
	private final Context context;
	/**
	 * Number of pages, fixed in the constructor and shown as the total in the counter text.
	 */
	private int count;
    /**
     * Zero-based position of the displayed page; it selects which item a tap reports.
     */
    private int advertIndex = 0;
    private OnClickListener mOnClickListener = null;

    /**
     * Holds the wrapper of the last item built in the constructor, so only that item's image
     * loader is reached by clearImageLoaderCache.
     */
    private AdvertPopupWrapper advertPopupWrapper;

    private CustomPopupWindow parent;

	/**
	 * The parent must be an AdvertPopupWindow, because performButtons casts it to one.
	 */
	public MainMapAdvertPopupWrapper(final Context context, CustomPopupWindow parent, final List<AdvertObjectWrapper> itemWrappers) {
        this.parent = parent;
		this.context = context;

        viewFlipper = (ViewFlipper)getBodyView().findViewById(R.id.mainmap_popup_AdvertViewFlipper);
        bottomText = (TextView)getBodyView().findViewById(R.id.mainmap_popup_bottomText);

        count = itemWrappers.size();
        advertIndex = 0;

        // Clears any earlier children so flipper positions match itemWrappers one to one, which
        // the tap lookup by advertIndex relies on.
        viewFlipper.removeAllViews();
        
        for (final AdvertObjectWrapper item : itemWrappers) {
            View view = View.inflate(context, R.layout.popup_advert_item, null);
            viewFlipper.addView(view);

            advertPopupWrapper = new AdvertPopupWrapper(view, DataService.memoryBitmapCache, 1);
            advertPopupWrapper.applyAdvertListItem(context.getResources(), item.getAdvertListObject());
            // each item's fav button updates its own wrapper
            final AdvertPopupWrapper itemPopupWrapper = advertPopupWrapper;
            advertPopupWrapper.getFavImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the favourite flag first, so the icon set next reflects the new
                    // state before the change is persisted through addRemoveFavorites.
                    item.getAdvertObject().toggleFav();
                    itemPopupWrapper.setFavImage(item.getAdvertListObject());
                    item.getAdvertObject().getAdvertListObject().addRemoveFavorites(context);
                }
            });
        }

        updateBottomText();
        
        // The button panel and the parent's bottom strip appear only with two or more adverts; one
        // or zero adverts hides both.
        performButtons(itemWrappers.size() > 1);

        // Swipes on the flipper go to DetailGestureDetector, and its change callback keeps
        // advertIndex and the counter in step with the page shown.
        ViewFlipperFactory.DetailGestureDetector detailGestureDetector = new ViewFlipperFactory.DetailGestureDetector(viewFlipper);
        final GestureDetector gestureDetector = new GestureDetector(context, detailGestureDetector);
        detailGestureDetector.setOnViewFlipperChangeListener(new ViewFlipperFactory.DetailGestureDetector.OnViewFlipperChangeListener() {
            @Override
            public void onChange(ViewFlipper viewFlipper) {
                advertIndex = viewFlipper.getDisplayedChild();
                updateBottomText();
            }
        });
        detailGestureDetector.setOnSingleTapUpListener(new ViewFlipperFactory.DetailGestureDetector.OnSingleTapUpListener() {
            @Override
            public void onSingleTapUp(MotionEvent e) {
                if (mOnClickListener != null) {
                    // Reports the item's own index, not the page position: with items indexed 7
                    // and 12, tapping the second page passes 12.
                    mOnClickListener.onClick(viewFlipper, itemWrappers.get(advertIndex).getItemIndex());
                }
            }
        });

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the inverse of the detector's result, so events the detector does not
                // handle are reported as consumed.
                if (!gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shows or hides the prev/next panel and tells the parent popup whether to draw its bottom
     * strip to match.
     */
    private void performButtons(boolean showBtnPanel) {
		RelativeLayout btnPanel = (RelativeLayout)getBodyView().findViewById(R.id.mainmap_popup_btnPanel);
		
		if (showBtnPanel)  {
			btnPanel.setVisibility(View.VISIBLE);
			
			((AdvertPopupWindow)parent).setBottomRectVisible(true);
			
			LinearLayout btnPrev = (LinearLayout)getBodyView().findViewById(R.id.mainmap_popup_btnPrev);
			btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewFlipperFactory.showAnimationPrev(viewFlipper);   
					// The displayed child is read after the flip call, so advertIndex follows
					// whatever page the flipper lands on.
					advertIndex = viewFlipper.getDisplayedChild();
					updateBottomText();
				}
			});

			LinearLayout btnNext = (LinearLayout)getBodyView().findViewById(R.id.mainmap_popup_btnNext);
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewFlipperFactory.showAnimationNext(viewFlipper);
					advertIndex = viewFlipper.getDisplayedChild();
					updateBottomText();
				}
			});
			
		} else {
			btnPanel.setVisibility(View.GONE);
			
			((AdvertPopupWindow)parent).setBottomRectVisible(false);
		}
		
	}

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    private void updateBottomText() {
		// Shows a one-based position: advertIndex 2 with count 5 passes 3 and 5 to the format
		// string.
		bottomText.setText(context.getString(R.string.advertPopupBottomText, advertIndex + 1, count));
	}
	
	public View getBodyView() {
		// Nothing is cached here, so each call resolves through the parent's current root view.
		return parent.getRootView();
	}

    public void clearImageLoaderCache() {
        if (advertPopupWrapper != null) {
            // Clears only the cache of the loader held in advertPopupWrapper, which is null until
            // the constructor has built at least one page.
            advertPopupWrapper.imageLoader.clearCache();
        }
    }

    public interface OnClickListener {
        void onClick(View view, int index);
    }
	
	private class AdvertPopupWrapper {
		
		View base;
	    TextView popupDescription, popupPrice, popupAddress;
	    ImageView popupLogo, popupImage, favImageView;
        public ImageLoader imageLoader;

        LinearLayout popupImageProgress;
	     
	    /**
	     * Each page gets its own ImageLoader, created from the shared DataService bitmap cache.
	     */
	    AdvertPopupWrapper(View base, MemoryBitmapCache memoryBitmapCache, int count) {
	        this.base = base;
            imageLoader = new ImageLoader(context, DataService.memoryBitmapCache, count);
	    }
	     
	    /**
	     * Each getter looks its view up in base on the first call and returns the stored reference
	     * afterwards.
	     */
	    public ImageView getPopupLogo() {
	        if (popupLogo == null) {
	        	popupLogo = (ImageView)base.findViewById(R.id.mainmap_popup_Logo);
	        } 
	        return(popupLogo);
	    }
	    
	    public ImageView getPopupImage() {
	        if (popupImage == null) {
	        	popupImage = (ImageView)base.findViewById(R.id.mainmap_popup_Image);
	        } 
	        return(popupImage);
	    }

	    public TextView getPopupDescription() {
	        if (popupDescription == null) {
	        	popupDescription = (TextView)base.findViewById(R.id.mainmap_popup_Description);
	        } 
	        return(popupDescription);
	    }

	    public TextView getPopupPrice() {
	        if (popupPrice == null) {
	        	popupPrice = (TextView)base.findViewById(R.id.mainmap_popup_Price);
	        } 
	        return(popupPrice);
	    }

	    public LinearLayout getPopupImageProgress() {
	        if (popupImageProgress == null) {
	        	popupImageProgress = (LinearLayout)base.findViewById(R.id.mainmap_popup_ImageProgress);
	        } 
	        return(popupImageProgress);
	    }

	    public TextView getPopupAddress() {
	        if (popupAddress == null) {
	        	popupAddress = (TextView)base.findViewById(R.id.mainmap_popup_Address);
	        }
	        return(popupAddress);
	    }

        public ImageView getFavImageView() {
            if (null == favImageView) {
                favImageView = (ImageView) base.findViewById(R.id.mainmap_popup_fav);
            }
            return favImageView;
        }

	    public void applyAdvertListItem(Resources res, AdvertListObject advertListObject) {
	    	// A null list object leaves the page as it was inflated, with no texts, images or
	    	// favourite icon set.
	    	if (advertListObject != null) {

                getPopupLogo().setImageResource(advertListObject.getClientEnum().getLogoId());

                // Loads the advert image into the page, passing the small icon of the advert's
                // client type as the third argument.
                imageLoader.displayImage(advertListObject.image, getPopupImage(), ClientEnum.getEnumSimple(advertListObject.type).getSmallIcon());

	    		getPopupDescription().setText(advertListObject.getBaseDescription());
	    		getPopupAddress().setText(advertListObject.address);
	    		getPopupPrice().setText(advertListObject.getFullPrice());

                setFavImage(advertListObject);
	    	}
	    }

        public void setFavImage(AdvertListObject advertListObject) {
            // The icon comes from the list object's current favourite state, so it must be called
            // again after every toggle.
            getFavImageView().setImageResource(advertListObject.getFavImageId());
        }

    }

}
