/*
 * Holds one video's display data: its position in a list, id, name, author, thumbnail, duration,
 * and view, like and dislike counts. It is plain state with two constructors and accessors, and
 * has no logic.
 */
package com.sytarex.musictube.classr.entry;

public class VideoEntity {

	/**
	 * Written only by the nine-argument constructor and setOrder; otherwise it stays at the Java
	 * default of 0.
	 */
	private int order;
	private int id = 0;
	private String name = "";
	private String author = "";
	private String thumbnail = "";
	private int duration = 0; 
	private int viewCount =0;
	private int likeCount =0;
	private int dislikeCount =0;
	 

	/**
	 * Leaves the text fields as "" and the numbers at 0 until setters are called.
	 */
	public VideoEntity() {

	}
	
	

	/**
	 * Full constructor, including the list position order.
	 */
	public VideoEntity(int order, int id, String name, String author,
			 String thumbnail, int duration, int viewCount,
			int likeCount, int dislikeCount) {
		this.order = order;
		this.id = id;
		this.name = name;
		this.author = author;
		this.thumbnail = thumbnail;
		this.duration = duration;
		this.viewCount = viewCount;
		this.likeCount = likeCount;
		this.dislikeCount = dislikeCount;
	}


	

	/**
	 * Same as the full constructor but without order, which then stays 0.
	 */
	public VideoEntity(int id, String name, String author,
			 String thumbnail, int duration, int viewCount,
			int likeCount, int dislikeCount) {
		this.id = id;
		this.name = name;
		this.author = author;
		this.thumbnail = thumbnail;
		this.duration = duration;
		this.viewCount = viewCount;
		this.likeCount = likeCount;
		this.dislikeCount = dislikeCount;
	}

	public void setOrder(int order) {
		this.order = order;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	
	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

}
