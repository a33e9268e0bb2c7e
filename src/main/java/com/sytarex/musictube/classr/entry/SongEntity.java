/*
 * Holds one song or video, filled from JSON by ContentRepository or Gson and passed between
 * Android components as a Parcelable. writeToParcel flattens every field in a fixed order. The
 * private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * setRating is the only setter that changes its input, mapping empty text to "0".
 */
package com.sytarex.musictube.classr.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class SongEntity implements Parcelable {
 
	private int id = 0;
	@SerializedName("name")
	private String name = "";
	@SerializedName("singer")
	private String singer = "";
	@SerializedName("image")
	private String image = "";
	@SerializedName("youtubeId")
	private String youtubeId = "";
	private int position = 0;
	private int rank = 0;
	private int score = 0;
	private int viewCount = 0;
	/**
	 * likeCount and dislikeCount have no initializer and start at the Java default of 0.
	 */
	private int likeCount;
	private int dislikeCount;
	private String genre = "";
	private int commentCount = 0;
	private int favoriteCount = 0;
	private int duration = 0;
	/**
	 * Kept as text; "0" is the value used whenever no rating is given.
	 */
	private String rating = "0";
	private int quality = 0;
	private String url = "";
	private String thumbnail = "";
	private String lyrics = "";
	/**
	 * ContentRepository puts the local .mp4 path here when a downloaded copy exists; otherwise it
	 * stays empty.
	 */
	private String source = "";
	/**
	 * ContentRepository sets this to 1 together with source for cached songs; otherwise it stays
	 * 0.
	 */
	private int version = 0;
	
	public SongEntity() {
		
	} 

	/**
	 * Sets every field except genre, favoriteCount, thumbnail and lyrics, which keep their
	 * defaults. rating is assigned directly, so unlike with setRating a null or empty value is
	 * kept as is.
	 */
	public SongEntity(int id, String name, String singer, String image, String youtubeId, int position, int rank,
			int score, int viewCount, int likeCount, int dislikeCount, int commentCount,
			int duration, String rating, int quality, String url, String source, int version) {
		super();
		this.id = id;
		this.name = name;
		this.singer = singer;
		this.image = image;
		this.youtubeId = youtubeId;
		this.position = position;
		this.rank = rank;
		this.score = score;
		this.viewCount = viewCount;
		this.likeCount = likeCount;
		this.dislikeCount = dislikeCount;
		this.commentCount = commentCount;
		this.duration = duration;
		this.rating = rating;
		this.quality = quality;
		this.url = url;
		this.source = source;
		this.version = version;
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

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getYoutubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = youtubeId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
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
	
	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}
	
	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		// TextUtils.isEmpty is true for null as well as "", so both store "0", while a value such
		// as "4.5" is stored unchanged.
		if (TextUtils.isEmpty(rating)) {
			this.rating = "0";
		}
		else {
			this.rating = rating;
		}
		 
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	} 
	 
	 
	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Returns 0 because no field needs special marshalling such as a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order must match the read order in SongEntity(Parcel) exactly. Adding a field
	 * means adding it at the same spot in both.
	 */
	public void writeToParcel(Parcel out, int flags) {
		// A failure is printed and not rethrown, which leaves the parcel holding only the values
		// written before it.
		try {
			out.writeInt(id);
			out.writeString(name);
			out.writeString(singer);
			out.writeString(image);
			out.writeString(youtubeId);
			out.writeInt(position);
			out.writeInt(rank);
			out.writeInt(score);
			out.writeInt(viewCount);
			out.writeInt(likeCount);
			out.writeInt(dislikeCount);
			out.writeString(genre);
			out.writeInt(commentCount);
			out.writeInt(favoriteCount);
			out.writeInt(duration);
			out.writeString(rating);
			out.writeInt(quality);
			out.writeString(url);
			out.writeString(source);
			out.writeString(thumbnail);
			out.writeString(lyrics);
			out.writeInt(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Reached only through CREATOR. Field initializers run before this body, so fields not yet
	 * read when an exception hits keep their defaults, e.g. a failure after viewCount leaves
	 * likeCount at 0 and genre as "". Strings written as null come back as null.
	 */
	private SongEntity(Parcel in) {
        try {
        	id = in.readInt();
        	name = in.readString();
        	singer = in.readString();
			image = in.readString();
			youtubeId = in.readString();
			position = in.readInt();
			rank = in.readInt();
			score = in.readInt();
			viewCount = in.readInt();
			likeCount = in.readInt();
			dislikeCount = in.readInt();
			genre = in.readString();
			commentCount = in.readInt();
			favoriteCount = in.readInt();
			duration = in.readInt();
			rating = in.readString();
			quality = in.readInt();
			url = in.readString();
			source = in.readString();
			thumbnail = in.readString();
			lyrics = in.readString();
			version = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Android finds this field by the name CREATOR when it rebuilds SongEntity from a Parcel.
	 */
	public static final Parcelable.Creator<SongEntity> CREATOR =
            new Parcelable.Creator() {
        // Called once for each parcelled SongEntity; hands the parcel to the private constructor.
        public SongEntity createFromParcel(Parcel in) {
            return new SongEntity(in);
        }

        // Lets Android allocate a typed array when a whole SongEntity[] is unparcelled; its
        // entries start as null.
        public SongEntity[] newArray(int size) {
            return new SongEntity[size];
        }
    };
	
}
