/*
 * Holds one playlist's metadata: id, title, thumbnail, description, author, publish date, counts
 * and a display order. All fields start as "" or 0, so getters return non-null text until a setter
 * stores null. getDescription is the only accessor that transforms its value.
 */
package com.sytarex.musictube.classr.entry;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

public class PlaylistEntity {
	/**
	 * Gson binds the JSON key unknow to this field and the key playlistId to the next one.
	 */
	@SerializedName("unknow")
	private String extra = "";
	@SerializedName("playlistId")
	private String playlistId = "";
	private String description = "";
	private String author = "";
	private String publishedDate = "";
	private int reserved1 = 0;
	private int reserved2 = 0;
	private int count = 0;
	private String title = "";
	private String thumbnail = "";
	private int totalVideos = 0;
	private int order = 0;


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	
	/**
	 * Converts the stored HTML to plain text on every call, e.g. "Rock &amp; Roll" comes back as
	 * "Rock & Roll".
	 */
	public String getDescription() {
		return Html.fromHtml(description).toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalVideos() {
		return totalVideos;
	}

	public void setTotalVideos(int totalVideos) {
		this.totalVideos = totalVideos;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
}
