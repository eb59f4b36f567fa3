package cz.zenneren.android.allegroreality.special;

import com.google.gson.annotations.SerializedName;

/**
 * Gson shape of the contact answer: {"status":"OK","info":"..."} or {"status":"ERROR","info":"..."}.
 */
public class ContactResponse {

	public static final String CONTACT_RESPONSE_STATUS = "CONTACT_RESPONSE_STATUS";
	public static final String CONTACT_RESPONSE_INFO = "CONTACT_RESPONSE_INFO";

	@SerializedName("status")
	private String status;

	@SerializedName("info")
	private String info;

	public String getStatus() {
		return status;
	}

	public String getInfoMessage() {
		return info;
	}

	public static enum ContactResponseStatusEnum {
		_OK, _ERROR;

		/**
		 * "OK" gives _OK; any other status, null included, gives _ERROR.
		 */
		public static ContactResponseStatusEnum getEnum(String status) {
			return "OK".equals(status) ? _OK : _ERROR;
		}
	}
}
