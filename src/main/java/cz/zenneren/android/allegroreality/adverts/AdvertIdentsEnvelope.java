/*
 * Collects the adverts that share one map position. Each entry pairs a list index with a client
 * type, and each add folds that client type into a single overlay mark through
 * MapOverlayMarkEnum.getEnum, so the mark reflects every entry added so far. The constructor is
 * package-private and always starts the envelope with one entry.
 */
package cz.zenneren.android.allegroreality.adverts;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.modules.map.locations.MapOverlayMarkEnum;

import java.util.ArrayList;
import java.util.List;

public class AdvertIdentsEnvelope{

	private List<AdvertIdent> advertIdents = new ArrayList<AdvertIdent>();
	
	private MapOverlayMarkEnum mapOverlayMarkEnum = null;
	private LatLng latLng = null;
	
	AdvertIdentsEnvelope(int listId, ClientEnum clientEnum, LatLng latLng){
		add(listId, clientEnum);
		this.latLng = latLng;
	}
	
	public void add(int listId, ClientEnum clientEnum){
		// Passes the previous mark, null for the first entry, so the result accumulates across
		// calls.
		this.mapOverlayMarkEnum = MapOverlayMarkEnum.getEnum(this.mapOverlayMarkEnum, clientEnum);
		this.advertIdents.add(new AdvertIdent(listId, clientEnum));
	}
	
	public int getItemCount(){
		return advertIdents.size();
	}
	
	/**
	 * Returns the live list, so changes made by callers do not update the overlay mark.
	 */
	public List<AdvertIdent> getAdvertIdents() {
		return advertIdents;
	}

	/**
	 * Replaces the list without recomputing mapOverlayMarkEnum or the count used by getItemCount.
	 */
	public void setAdvertIdent(List<AdvertIdent> advertIdents) {
		this.advertIdents = advertIdents;
	}

	public MapOverlayMarkEnum getMapOverlayMarkEnum() {
		return mapOverlayMarkEnum;
	}
	
	public void setMapOverlayMarkEnum(MapOverlayMarkEnum mapOverlayMarkEnum) {
		this.mapOverlayMarkEnum = mapOverlayMarkEnum;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng geoPoint) {
		this.latLng = geoPoint;
	}

	/**
	 * An inner class, so each instance is tied to an envelope; listId is an index into some advert
	 * list, kept with its client type.
	 */
	public class AdvertIdent{
		
		private ClientEnum clientEnum;
		private int listId;
		
		AdvertIdent(int listId, ClientEnum clientEnum){
			this.clientEnum = clientEnum;
			this.listId = listId;
		}
		
		public int getListId() {
			return listId;
		}

		public void setListId(int listId) {
			this.listId = listId;
		}

		public ClientEnum getClientEnum() {
			return clientEnum;
		}
		
		public void setClientEnum(ClientEnum clientEnum) {
			this.clientEnum = clientEnum;
		}
		
	}
}
