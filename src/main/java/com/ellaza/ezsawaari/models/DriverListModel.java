package com.ellaza.ezsawaari.models;

/**
 * One driver row of a vehicle search. Every field is a String as the server sent it and
 * stays null until its setter is called.
 */
public class DriverListModel {

	private String driver_name, vehicle_number, phone_number, distance, price, profile_picture, arrival_time;

	public void setDriverName(String driver_name) {
		this.driver_name = driver_name;
	}

	public void setVehicleNumber(String vehicle_number) {
		this.vehicle_number = vehicle_number;
	}

	public void setPhoneNumber(String phone_number) {
		this.phone_number = phone_number;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProfilePicture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public void setArrivalTime(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public String getDriverName() {
		return this.driver_name;
	}

	public String getVehicleNumber() {
		return this.vehicle_number;
	}

	public String getPhoneNumber() {
		return this.phone_number;
	}

	public String getPrice() {
		return this.price;
	}

	public String getProfilePicture() {
		return this.profile_picture;
	}

	public String getArrivalTime() {
		return this.arrival_time;
	}
}
