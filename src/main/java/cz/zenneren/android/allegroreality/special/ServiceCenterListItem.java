package cz.zenneren.android.allegroreality.special;

import android.graphics.Bitmap;

/**
 * Deprecated. A service centre's contact, read by ServiceCenterContactDialog. The service centre
 * is switched off, so nothing creates one.
 */
@Deprecated
public class ServiceCenterListItem {

	private String contactName;
	private String serviceType;
	private Bitmap contactPicture;
	private String contactPhone;
	private String contactEmail;
	private String address;

	public String getContactName() {
		return contactName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public Bitmap getContactPicture() {
		return contactPicture;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getAddress() {
		return address;
	}
}
