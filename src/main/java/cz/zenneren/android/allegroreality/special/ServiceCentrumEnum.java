/*
 * A deprecated enum of six categories, each pairing a string resource id for its caption with a
 * drawable resource id for its marker. The static helpers convert between a constant and its
 * declared name: getEnum(getName(x)) returns x.
 */
package cz.zenneren.android.allegroreality.special;

import cz.zenneren.android.allegroreality.R;

@Deprecated
public enum ServiceCentrumEnum {
	_HYPOTECNI_PORADCI (R.string.HP, R.drawable.cs_hypotecni_poradci),
    _ODHADCI_NEMOVITOSTI (R.string.ON, R.drawable.cs_odhadci_nemovitosti),
    _PRAVNI_PORADCI (R.string.PP, R.drawable.cs_pravni_poradci),
    _POJISTENI (R.string.POJ, R.drawable.cs_pojisteni),
    _REMESLNICI (R.string.REM, R.drawable.cs_remeslnici),
    _STEHOVANI (R.string.STE, R.drawable.cs_stehovani);
	
    private final int captionId;
    private final int markerId;
	
    ServiceCentrumEnum(int paCaptionId, int paMarkerId) {
        this.captionId = paCaptionId;
        this.markerId = paMarkerId;
    }
    
    public int getCaptionId() {
        return this.captionId;
    }

    public int getMarkerId() {
        return this.markerId;
    }
    
    /**
     * valueOf matches the exact constant name, leading underscore included. An unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static ServiceCentrumEnum getEnum(String paName){
       return ServiceCentrumEnum.valueOf(paName);
    }
    
    public static String getName(ServiceCentrumEnum paServiceCentrumEnum ){
       return paServiceCentrumEnum.name();
    }
}
