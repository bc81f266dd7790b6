/*
 * Holds a fare estimate as four strings: day fare, night fare, distance and estimated time.
 * Nothing is parsed or checked here, since setters store values as given, and a getter returns
 * null until its setter has run.
 */
package com.ellaza.ezsawaari.models;

public class FareCalculatorModel {

	private String total_day_fare, total_night_fare, distance, estimated_time;

	public String getTotalDayFare() {
		return total_day_fare;
	}

	public String getDistance() {
		return distance;
	}

	public String getTotalNightFare() {
		return total_night_fare;
	}

	public String getEstimatedTime() {
		return estimated_time;
	}

	public void setTotalDayFare(String total_day_fare) {
		this.total_day_fare = total_day_fare;
	}

	public void setTotalNightFare(String total_night_fare) {
		this.total_night_fare = total_night_fare;
	}

	public void setEstimatedTime(String estimated_time) {
		this.estimated_time = estimated_time;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
