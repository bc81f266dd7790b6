package com.ellaza.ezsawaari.models;

/**
 * One city of the city list. Every field is a String and stays null until its setter is
 * called; the list's placeholder entry has a name only.
 */
public class CitiesModel {

	private String city_id, city_name, latitude, longitude;

	public void setCityID(String city_id) {
		this.city_id = city_id;
	}

	public void setCityName(String city_name) {
		this.city_name = city_name;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCityID() {
		return this.city_id;
	}

	public String getCityName() {
		return this.city_name;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}
}
