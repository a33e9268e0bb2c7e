/*
 * Holds one genre list item as filled by the genre loaders in ContentRepository: id, name, image,
 * author, publish date and video total. Every field starts as "" or 0, so a fresh instance has no
 * null text.
 */
package com.sytarex.musictube.classr.entry;

public class GenreEntity {

	private int id = 0;
	private String name = "";
	private String image = "";
	private String author = "";
	/**
	 * Kept as the raw string from the response, not parsed into a date.
	 */
	private String publishedDate = "";
	private int totalVideos = 0;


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


	public int getTotalVideos() {
		return totalVideos;
	}

	public void setTotalVideos(int totalVideos) {
		this.totalVideos = totalVideos;
	}

 
}
