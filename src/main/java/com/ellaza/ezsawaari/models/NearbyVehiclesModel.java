package com.ellaza.ezsawaari.models;

/**
 * One nearby vehicle: its type and position, as the server's text. Every field stays null
 * until its setter is called.
 */
public class NearbyVehiclesModel {

	private String vehicle_type, latitude, longitude;

	public void setVehicleType(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getVehicleType() {
		return this.vehicle_type;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}
}
