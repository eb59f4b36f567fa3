/*
 * Deprecated holder around an inflated service-centre popup view that looks up and keeps only its
 * logo view.
 */
package cz.zenneren.android.allegroreality.modules.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;

@Deprecated
public class MainMapServiceCenterPopupWrapper {
	
	View base;
    TextView popupName, popupDescription, popupType;
    ImageView popupLogo, popupImage;
    
    public MainMapServiceCenterPopupWrapper(View base) {
        this.base = base;
    }
    
    /**
     * The logo is found in base on the first call, then reused.
     */
    public ImageView getPopupLogo() {
        if (popupLogo == null) {
            popupLogo = (ImageView)base.findViewById(R.id.mainmap_popup_Logo);
        } 
        return(popupLogo);
    }

}
