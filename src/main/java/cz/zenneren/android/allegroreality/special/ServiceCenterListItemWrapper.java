/*
 * Pairs a ServiceCenterListItem with an integer position, both fixed by the constructor. They are
 * exposed only through getters, with no setters.
 */
package cz.zenneren.android.allegroreality.special;

@Deprecated
public class ServiceCenterListItemWrapper {
	
	private ServiceCenterListItem serviceCenterListItem = null;
	private int itemIndex;
	
	public ServiceCenterListItemWrapper(ServiceCenterListItem paServiceCenterListItem, int paPosition) {
		this.serviceCenterListItem = paServiceCenterListItem;
		this.itemIndex = paPosition;
	}
	
	public ServiceCenterListItem getServiceCenterListItem() {
		return this.serviceCenterListItem;
	}
	
	public int getItemIndex() {
		return itemIndex;
	}
	
}
