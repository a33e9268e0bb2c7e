/*
 * Fetches catalog lists from the ApiUrls endpoints through HttpReader, parses each JSON reply with
 * org.json and turns every array element into an entity. Each loader catches exceptions raised
 * while parsing, prints them and returns the list built so far, so callers get an empty or partial
 * list instead of an error. The two song loaders also check external storage for a downloaded copy
 * of each video through isCached. isCached leaves its result in the shared static cachedPath, so
 * the loader must read that field straight after a true result. Cached songs are then passed to
 * FavoriteVideoDao.insert.
 */
package com.sytarex.musictube.classr.entry;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoDao;
import com.sytarex.musictube.utilitys.TimeUtils;

import com.music.net.ApiUrls;
import com.music.net.AppUtils;
import com.music.net.api.HttpReader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentRepository {

	
	/**
	 * Merges five arrays from one response into a single list, in the order chart, language,
	 * artist, album, genre. Each entry's flag is set from 0 to 4 by the array it came from. An
	 * empty response returns an empty list. If a later array is missing, getJSONArray throws and
	 * the list keeps what was already added, e.g. a reply without "artist" yields only the chart
	 * and language entries.
	 */
	public static ArrayList<ChartEntity> loadCharts(){
		
		ArrayList<ChartEntity> list = new ArrayList<ChartEntity>();
		
		HttpReader reader = new HttpReader();
		try {
			String url = ApiUrls.playlistUrl;
			String response = reader.read(url);
			
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				
				JSONArray chartArray = jsonObject.getJSONArray("chart");	
				for (int i = 0; i < chartArray.length(); i++) {
					JSONObject childJSONObject = chartArray.getJSONObject(i);
					ChartEntity entity = new ChartEntity();
					entity.setId(childJSONObject.getInt("id"));
					entity.setName(childJSONObject.getString("name"));
					entity.setImage(AppUtils.toHqThumbnail(childJSONObject.getString("imageFlat")));
					entity.setFlag(0);
					
					list.add(entity);
				}
				
				JSONArray languageArray = jsonObject.getJSONArray("language");
				for (int i = 0; i < languageArray.length(); i++) {
					JSONObject childJSONObject = languageArray.getJSONObject(i);
					ChartEntity entity = new ChartEntity();
					entity.setId(childJSONObject.getInt("id"));
					entity.setName(childJSONObject.getString("name"));
					entity.setImage(AppUtils.toHqThumbnail(childJSONObject.getString("imageFlat")));
					entity.setFlag(1);
					
					list.add(entity);
				}
				
				JSONArray artistArray = jsonObject.getJSONArray("artist");
				for (int i = 0; i < artistArray.length(); i++) {
					JSONObject childJSONObject = artistArray.getJSONObject(i);
					ChartEntity entity = new ChartEntity();
					entity.setId(childJSONObject.getInt("id"));
					entity.setName(childJSONObject.getString("name"));
					entity.setImage(AppUtils.toHqThumbnail(childJSONObject.getString("imageFlat")));
					entity.setFlag(2);
					
					list.add(entity);
				}
				JSONArray albumArray = jsonObject.getJSONArray("album");
				for (int i = 0; i < albumArray.length(); i++) {
					JSONObject childJSONObject = albumArray.getJSONObject(i);
					ChartEntity entity = new ChartEntity();
					entity.setId(childJSONObject.getInt("id"));
					entity.setName(childJSONObject.getString("name"));
					entity.setImage(AppUtils.toHqThumbnail(childJSONObject.getString("imageFlat")));
					entity.setFlag(3);
					
					list.add(entity);
				}
				JSONArray genreArray = jsonObject.getJSONArray("genre");
				for (int i = 0; i < genreArray.length(); i++) {
					JSONObject childJSONObject = genreArray.getJSONObject(i);
					ChartEntity entity = new ChartEntity();
					entity.setId(childJSONObject.getInt("id"));
					entity.setName(childJSONObject.getString("name"));
					entity.setImage(AppUtils.toHqThumbnail(childJSONObject.getString("imageFlat")));
					entity.setFlag(4);
					
					list.add(entity);
				}
				
			}
		} catch (Exception e) {			 
			e.printStackTrace();
		} 
		
		
		
		return list;
	}
	
	/**
	 * Builds the songs for one chart from the "song" array of songUrl with chartId appended, e.g.
	 * chartId 7 adds "7" to the base URL. There is no empty-response check: an empty string fails
	 * in the JSONObject constructor and the catch returns the empty list. A malformed element
	 * stops the loop, keeping the songs parsed before it.
	 */
	public static ArrayList<SongEntity> loadSongs(Context ctx, int chartId){
		ArrayList<SongEntity> list = new ArrayList<SongEntity>();
		
		// Created up front because cached songs are inserted inside the parse loop.
		FavoriteVideoDao favoriteVideoDao = new FavoriteVideoDao(DatabaseManager.getDatabase(ctx), ctx);
		
		HttpReader reader = new HttpReader();
		try {
			
			String url = ApiUrls.songUrl + chartId;
			String response = reader.read(url);
			
			JSONObject jsonObject = new JSONObject(response);
			JSONArray songArray = jsonObject.getJSONArray("song");
			for (int i = 0; i < songArray.length(); i++) {
				JSONObject childJSONObject = songArray.getJSONObject(i);
				
				SongEntity song = new SongEntity();
				song.setName(childJSONObject.getString("name"));
				song.setSinger(childJSONObject.getString("author"));			 
				song.setImage(childJSONObject.getString("image"));				 
				song.setViewCount(childJSONObject.getInt("viewCount"));
				song.setYoutubeId(childJSONObject.getString("youtubeId"));
				// setRating turns an empty rating into "0".
				song.setRating(childJSONObject.getString("rating"));
				song.setDuration(TimeUtils.parseDuration(childJSONObject.getString("duration")));				 
				song.setLikeCount(childJSONObject.getInt("like"));
				song.setDislikeCount(childJSONObject.getInt("dislike"));
					
				// isCached stores the found path in the static cachedPath, so the next line must
				// read it before any other isCached call overwrites it. A cached song gets its
				// source set to the local path and version 1 before it goes to the DAO.
				if (isCached(childJSONObject.getString("youtubeId"))) {
					song.setSource(cachedPath);
					song.setVersion(1);
					favoriteVideoDao.insert(song);
				}
				
				list.add(song);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * Reads the "country" array from countryUrl. The read sits outside the try, so only parsing
	 * failures are caught, and anything the read throws reaches the caller.
	 */
	public static ArrayList<CountryEntity> loadCountries() {

		ArrayList<CountryEntity> list = new ArrayList<CountryEntity>();

		HttpReader reader = new HttpReader();
		String url = ApiUrls.countryUrl;
		String response = reader.read(url);

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("country");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJSONObject = jsonArray.getJSONObject(i);
				CountryEntity entity = new CountryEntity();
				entity.setId(childJSONObject.getInt("id"));
				entity.setName(childJSONObject.getString("name"));
				entity.setImage(childJSONObject.getString("image"));
				list.add(entity);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Reads the "genre" array from genreUrl into GenreEntity objects, including author,
	 * publishedDate and totalVideos. A failure at any point returns the entries parsed so far.
	 */
	public static ArrayList<GenreEntity> loadGenres() {

		ArrayList<GenreEntity> list = new ArrayList<GenreEntity>();

		HttpReader reader = new HttpReader();
		String url = ApiUrls.genreUrl;
		String response;
		try {
			response = reader.read(url);
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("genre");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJSONObject = jsonArray.getJSONObject(i);
				GenreEntity entity = new GenreEntity();
				entity.setId(childJSONObject.getInt("id"));
				entity.setName(childJSONObject.getString("name"));
				entity.setImage(childJSONObject.getString("image"));
				entity.setAuthor(childJSONObject.getString("author"));
				entity.setPublishedDate(childJSONObject.getString("publishedDate"));
				entity.setTotalVideos(childJSONObject.getInt("totalVideos"));
				list.add(entity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
			
  
	/**
	 * Parses the same way as loadGenres, but from the "topGenres" array of topGenresUrl with
	 * countryId appended, e.g. countryId 3 adds "3" to the URL.
	 */
	public static ArrayList<GenreEntity> loadTopGenres(int countryId) {

		ArrayList<GenreEntity> list = new ArrayList<GenreEntity>();

		HttpReader reader = new HttpReader();

		String url = ApiUrls.topGenresUrl
				+ countryId;

		try {
			String response = reader.read(url);

			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("topGenres");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJSONObject = jsonArray.getJSONObject(i);
				GenreEntity entity = new GenreEntity();
				entity.setId(childJSONObject.getInt("id"));
				entity.setName(childJSONObject.getString("name"));
				entity.setImage(childJSONObject.getString("image"));
				entity.setAuthor(childJSONObject.getString("author"));
				entity.setPublishedDate(childJSONObject.getString("publishedDate"));
				entity.setTotalVideos(childJSONObject.getInt("totalVideos"));
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Parses the same way as loadGenres, from the "popular" array of popularUrl.
	 */
	public static ArrayList<GenreEntity> loadPopularGenres() {

		ArrayList<GenreEntity> list = new ArrayList<GenreEntity>();

		HttpReader reader = new HttpReader();

		String url = ApiUrls.popularUrl;

		try {
			String response = reader.read(url);
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("popular");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJSONObject = jsonArray.getJSONObject(i);
				GenreEntity entity = new GenreEntity();
				entity.setId(childJSONObject.getInt("id"));
				entity.setName(childJSONObject.getString("name"));
				entity.setImage(childJSONObject.getString("image"));
				entity.setAuthor(childJSONObject.getString("author"));
				entity.setPublishedDate(childJSONObject.getString("publishedDate"));
				entity.setTotalVideos(childJSONObject.getInt("totalVideos"));
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}
 
	/**
	 * Works like loadSongs, but reads the "videos" array from videosUrl plus genreId. It never
	 * sets rating, so each song keeps the default "0". Cached copies are detected and stored the
	 * same way.
	 */
	public static ArrayList<SongEntity> loadVideos(Context ctx, int genreId) {
 

		ArrayList<SongEntity> list = new ArrayList<SongEntity>();

		FavoriteVideoDao favoriteVideoDao = new FavoriteVideoDao(DatabaseManager.getDatabase(ctx), ctx);

		HttpReader reader = new HttpReader();

		String url = ApiUrls.videosUrl + genreId;
		try {
			String response = reader.read(url);

			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("videos");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJSONObject = jsonArray.getJSONObject(i);

				SongEntity song = new SongEntity();
				song.setName(childJSONObject.getString("name"));
				song.setImage(childJSONObject.getString("image"));
				song.setYoutubeId(childJSONObject.getString("youtubeId"));
				song.setSinger(childJSONObject.getString("author"));			 
				song.setDuration(TimeUtils.parseDuration(childJSONObject.getString("duration")));
				song.setViewCount(childJSONObject.getInt("viewCount"));
				song.setDislikeCount(childJSONObject.getInt("dislike"));
				song.setLikeCount(childJSONObject.getInt("like"));

				// cachedPath is read right after a true result, before the next isCached call
				// resets it.
				if (isCached(childJSONObject.getString("youtubeId"))) {
					song.setSource(cachedPath);
					song.setVersion(1);
					favoriteVideoDao.insert(song);
				}

				list.add(song);
 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Shared result of the last isCached call: the file path on a hit, empty otherwise. It is not
	 * tied to a song, so it holds only until the next isCached call.
	 */
	static String cachedPath = "";

	// Checks for a downloaded copy of the video and keeps its path in cachedPath.
	public static boolean isCached(String youtubeId) {
		// Cleared first so that a miss never leaves behind the path from an earlier hit.
		cachedPath = "";
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/CacheVideos/");
		// getAbsolutePath drops the trailing slash, so one is added back; for youtubeId "abc" the
		// path ends in /CacheVideos/abc.mp4.
		String videoPath = dir.getAbsolutePath() + "/" + youtubeId + ".mp4";
		if (new File(videoPath).exists()) {
			cachedPath = videoPath;
			return true;
		}
		cachedPath = "";
		return false;
	}
	
	
}
