package com.ellaza.ezsawaari.models;

/**
 * Pickup position of one nearby passenger, as the server's text. Both fields stay null
 * until their setters are called.
 */
public class NearbyPassengerModel {

	private String latitude, longitude;

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}
}
