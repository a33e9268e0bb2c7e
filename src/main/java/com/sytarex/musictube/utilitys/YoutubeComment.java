package com.sytarex.musictube.utilitys;

/**
 * Plain holder for one comment. title and publishedDate have only setters and are read only by
 * toString, which leaves out avatarUrl.
 */
public class YoutubeComment {
	private String userName;
	private String title;
	private String comment;
	private String publishedDate;
	private String avatarUrl;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "YoutubeComment [userName=" + userName + ", title=" + title
				+ ", comment=" + comment + ", publishedDate=" + publishedDate
				+ "]";
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
