package com.ellaza.ezsawaari.models;

/**
 * One helpline: its title, number and image URL. Every field stays null until its setter
 * is called.
 */
public class HelplineNumberModel {

	private String title, number, image_url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setImageUrl(String image_url) {
		this.image_url = image_url;
	}

	public String getTitle() {
		return this.title;
	}

	public String getNumber() {
		return this.number;
	}

	public String getImageUrl() {
		return this.image_url;
	}
}
