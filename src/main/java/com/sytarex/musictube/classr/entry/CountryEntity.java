/*
 * Holds one country's id, name and image. loadCountries fills it through setters, and Gson can map
 * the id, name and image keys straight onto the fields.
 */
package com.sytarex.musictube.classr.entry;

import com.google.gson.annotations.SerializedName;

public class CountryEntity {

	@SerializedName("id")
	private int id = 0;
	@SerializedName("name")
	private String name = "";
	@SerializedName("image")
	private String image = "";

	/**
	 * Leaves id at 0 and both strings empty.
	 */
	public CountryEntity() {

	}

	public CountryEntity(int id, String name, String image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	

}
