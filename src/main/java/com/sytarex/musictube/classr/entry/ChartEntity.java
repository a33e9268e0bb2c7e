/*
 * Holds one browse tile: id, name, image and flag. loadCharts fills it by hand and sets flag from
 * the array the entry came from: chart 0, language 1, artist 2, album 3, genre 4.
 */
package com.sytarex.musictube.classr.entry;

import com.google.gson.annotations.SerializedName;

public class ChartEntity {

	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	/**
	 * Gson binds the JSON key imageFlat to this field.
	 */
	@SerializedName("imageFlat")
	private String image;
	private int flag = 0;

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "MusicsEntities [id=" + id + ", name=" + name + ", image="
				+ image + ", flag=" + flag + "]";
	}

}
