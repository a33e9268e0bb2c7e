/*
 * Wraps the YouTube Data API and a few plain HTTP endpoints to turn searches, playlists and
 * channels into SongEntity and PlaylistEntity lists for the app. Each search or get/fetch call
 * builds and runs a first-page request and keeps it with its next-page token. It then hands the
 * bare ids to a fill*Details method, which asks the videos, playlists or channels endpoint for
 * titles, counts and thumbnails in one batched call. The matching loadMore or fetchMore call
 * reruns the kept request with the saved token. The YouTube client and the search request are
 * static and so shared by every instance, while page tokens and totals belong to each instance.
 * Static helpers fetch comments, search suggestions and stream links by downloading and cutting
 * apart text responses.
 */
package com.sytarex.musictube.utilitys;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.sytarex.musictube.classr.entry.PlaylistEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import com.music.net.ApiUrls;
import com.music.net.AppUtils;
import com.music.net.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An utilitys class using YouTube Java API to search Youtube videos on the fly
 * 
 */
public class YouTubeHelper {

	/**
	 * One transport and one JSON factory serve every request the shared YouTube client makes.
	 */
	private static final HttpTransport httpTransport = new NetHttpTransport();

	private static final JsonFactory jsonFactory = new JacksonFactory();

	/**
	 * Built once by initYouTube and then reused by every instance; stays null until the first
	 * constructor or init call.
	 */
	private static YouTube youTube;

	/**
	 * Static, so it holds the last search started by any instance, whatever its type; the loadMore
	 * methods page through whatever request is stored here.
	 */
	private static YouTube.Search.List searchList;

	/**
	 * Per-instance request kept by getPlaylistItems or fetchPlaylistItems so that the "more"
	 * methods can ask for the next page of the same playlist.
	 */
	private YouTube.PlaylistItems.List playlistItemsList;

	/**
	 * Builds the client only on first use. The request initializer adds nothing, so the API key
	 * must be set on each request. The root URL can be redirected through the
	 * "musictube.youtube.root" system property and falls back to the library's default.
	 */
	private static void initYouTube() {
		if (youTube == null) {
			youTube = new YouTube.Builder(httpTransport, jsonFactory,
					new HttpRequestInitializer() {
						@Override
						public void initialize(HttpRequest request) throws IOException {
						}
					}).setApplicationName("MusicTube")
					.setRootUrl(System.getProperty("musictube.youtube.root", YouTube.DEFAULT_ROOT_URL)).build();
		}
	}

	/**
	 * Token for the next page of the current search, taken from each response; it is null once the
	 * API reports no further page.
	 */
	private String nextPageToken = "";
	private String playlistPageToken = "";

	/**
	 * Total hit counts reported by the API's pageInfo for the first page of the current search or
	 * playlist, not the number of items loaded so far.
	 */
	private int totalResults = 0;
	private int totalPlaylistItems = 0;

	String text = "";

	/**
	 * Making sure the shared client exists here is what lets searchChannels and searchPlaylists
	 * use youTube without initialising it themselves.
	 */
	public YouTubeHelper() {
		initYouTube();
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void resetTotalResults() {
		totalResults = 0;
	}

	public int getTotalPlaylistItems() {
		return totalPlaylistItems;
	}

	public void resetTotalPlaylistItems() {
		totalPlaylistItems = 0;
	}

	/**
	 * Runs the first page of a video search (up to 20 hits) and returns songs filled with title,
	 * channel, thumbnail, duration and counts. searchMode picks the order: 1 is relevance, -2 is
	 * view count and -1 is date, while any other value leaves the API's default order. The mode is
	 * also stored on each song through setQuality. On any failure the songs collected so far are
	 * returned.
	 */
	public ArrayList<SongEntity> searchVideos(String queryTerm,
			String apiKey, int searchMode) {

		ArrayList<SongEntity> videos = new ArrayList<SongEntity>();

		initYouTube();
		try {
			// Replaces the shared request, so a loadMore call on any instance now pages this
			// search.
			searchList = youTube.search().list("id,snippet");

			searchList.setQ(queryTerm);
			searchList.setKey(apiKey);

			if (searchMode == 1) {
				searchList.setOrder("relevance");
			} else if (searchMode == -2) {
				searchList.setOrder("viewCount");
			} else if (searchMode == -1) {
				searchList.setOrder("date");
			}

			searchList.setType("video");
			// The field filter keeps only what the loop and the paging need: the id and snippet of
			// each item, the page info and the token.
			searchList
					.setFields("pageInfo,nextPageToken,items(id,snippet)");

			searchList.setMaxResults(20L);

			YouTube.Search.List request = searchList;
			SearchListResponse searchListResponse = request.execute();

			// A search that a later one replaced leaves the paging to that one.
			if (request == searchList) {
				nextPageToken = searchListResponse.getNextPageToken();
				totalResults = searchListResponse.getPageInfo()
						.getTotalResults();
			}

			// Only entries whose kind is a video are kept, so each song has a video id for the
			// batched details call.
			List<SearchResult> searchResultList = searchListResponse
					.getItems();

			if (searchResultList != null) {
				for (SearchResult searchResult : searchResultList) {
					ResourceId rId = searchResult.getId();

					if (rId.getKind().equals("youtube#video")) {
						SongEntity song = new SongEntity();
						song.setYoutubeId(rId.getVideoId());
						song.setQuality(searchMode);
						videos.add(song);
					}
				}
			}
			// One extra videos request turns the bare ids into full entries; see fillVideoDetails
			// for how missing videos are treated.
			videos = fillVideoDetails(videos, apiKey);

		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return videos;
	}

	/**
	 * Fetches the next page of whatever search is stored in searchList, using this instance's
	 * token. A search method must have run first, because searchList is null until then and
	 * setPageToken would throw outside the try block. totalResults is left as the first page set
	 * it.
	 */
	public ArrayList<SongEntity> loadMoreVideos(String apiKey, int searchMode) {
		ArrayList<SongEntity> videos = new ArrayList<SongEntity>();

		// The request is held locally so that the token is only taken back if no other search
		// replaced the shared one while this call ran.
		YouTube.Search.List request = searchList;
		request.setPageToken(nextPageToken);

		try {
			SearchListResponse searchListResponse = request.execute();
			if (request == searchList)
				nextPageToken = searchListResponse.getNextPageToken();

			List<SearchResult> searchResultList = searchListResponse
					.getItems();

			if (searchResultList != null) {
				for (SearchResult searchResult : searchResultList) {
					ResourceId rId = searchResult.getId();

					if (rId.getKind().equals("youtube#video")) {
						SongEntity song = new SongEntity();
						song.setYoutubeId(rId.getVideoId());
						song.setQuality(searchMode);
						videos.add(song);
					}

				}
			}
			videos = fillVideoDetails(videos, apiKey);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Searches channels and returns one entry per channel. Before fillChannelDetails runs, the
	 * author holds the channel id, the thumbnail holds the publish time text, the description
	 * holds the title, the published date holds the high thumbnail URL and the title holds the
	 * channel title. searchMode is kept as the entry's order. If the answer has no items, an empty
	 * list is returned without a details call.
	 */
	public ArrayList<PlaylistEntity> searchChannels(String queryTerm,
			String apiKey, int searchMode) {
		ArrayList<PlaylistEntity> playlists = new ArrayList<PlaylistEntity>();

		try {
			searchList = youTube.search().list("id,snippet");

			searchList.setQ(queryTerm);
			searchList.setKey(apiKey);
			searchList.setType("channel");
			searchList.setMaxResults(20L);

			YouTube.Search.List request = searchList;
			SearchListResponse searchListResponse = request.execute();
			// A search that a later one replaced leaves the paging to that one.
			if (request == searchList) {
				nextPageToken = searchListResponse.getNextPageToken();
				totalResults = searchListResponse.getPageInfo()
						.getTotalResults();
			}

			List<SearchResult> searchResultList = searchListResponse
					.getItems();

			if (searchResultList != null) {
				for (SearchResult searchResult : searchResultList) {
					ResourceId rId = searchResult.getId();

					// A snippet without a publish time or a high thumbnail throws here; the
					// Throwable catch then returns only the channels added before it.
					if (rId.getKind().equals("youtube#channel")) {
						PlaylistEntity playlist = new PlaylistEntity();
						playlist.setAuthor(rId.getChannelId());
						playlist.setThumbnail(searchResult.getSnippet().getPublishedAt().toString());
						playlist.setDescription(searchResult.getSnippet().getTitle());
						playlist.setPublishedDate(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
						playlist.setTitle(searchResult.getSnippet().getChannelTitle());
						playlist.setOrder(searchMode);
						playlists.add(playlist);
					}
				}
				// The detail step replaces the author with the channel's uploads playlist id, so
				// callers can page that channel as a playlist.
				return fillChannelDetails(playlists, apiKey);
			}
		} catch (GoogleJsonResponseException e) {
			System.err.println("There was a service error: "
					+ e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());
		} catch (IOException e) {
			System.err.println("There was an IO error: " + e.getCause() + " : "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Next page of the stored channel search, filled the same way as searchChannels. It has the
	 * same precondition as loadMoreVideos: a search must already have set searchList.
	 */
	public ArrayList<PlaylistEntity> loadMoreChannels(
			String apiKey, int searchMode) {
		ArrayList<PlaylistEntity> playlists = new ArrayList<PlaylistEntity>();

		YouTube.Search.List request = searchList;
		request.setPageToken(nextPageToken);

		try {
			SearchListResponse searchListResponse = request.execute();
			if (request == searchList)
				nextPageToken = searchListResponse.getNextPageToken();

			List<SearchResult> searchResultList = searchListResponse
					.getItems();

			if (searchResultList != null) {
				for (SearchResult searchResult : searchResultList) {
					ResourceId rId = searchResult.getId();

					if (rId.getKind().equals("youtube#channel")) {
						PlaylistEntity playlist = new PlaylistEntity();
						playlist.setAuthor(rId.getChannelId());
						playlist.setThumbnail(searchResult.getSnippet().getPublishedAt().toString());
						playlist.setDescription(searchResult.getSnippet().getTitle());
						playlist.setPublishedDate(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
						playlist.setTitle(searchResult.getSnippet().getChannelTitle());
						playlist.setOrder(searchMode);
						playlists.add(playlist);
					}
				}
				return fillChannelDetails(playlists, apiKey);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Searches playlists and fills each entry with the high thumbnail URL as published date, the
	 * playlist title as description, the playlist id as author and the channel title as title. The
	 * thumbnail field gets the publish date passed through formatDate. fillPlaylistDetails then
	 * adds the item count.
	 */
	public ArrayList<PlaylistEntity> searchPlaylists(String queryTerm,
			String apiKey, int searchMode) {
		ArrayList<PlaylistEntity> listPlaylists = new ArrayList<PlaylistEntity>();

		try {
			searchList = youTube.search().list("id,snippet");

			searchList.setQ(queryTerm);
			searchList.setKey(apiKey);
			searchList.setType("playlist");
			searchList.setMaxResults(20L);

			YouTube.Search.List request = searchList;
			SearchListResponse searchListResponse = request.execute();
			// A search that a later one replaced leaves the paging to that one.
			if (request == searchList) {
				nextPageToken = searchListResponse.getNextPageToken();
				totalResults = searchListResponse.getPageInfo()
						.getTotalResults();
			}

			List<SearchResult> searchResultList = searchListResponse
					.getItems();

			if (searchResultList != null) {
				for (SearchResult searchResult : searchResultList) {
					ResourceId rId = searchResult.getId();

					if (rId.getKind().equals("youtube#playlist")) {
						PlaylistEntity playlist = new PlaylistEntity();
						playlist.setPublishedDate(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
						playlist.setDescription(searchResult.getSnippet().getTitle());
						playlist.setAuthor(rId.getPlaylistId());
						playlist.setOrder(searchMode);
						playlist.setTitle(searchResult.getSnippet().getChannelTitle());
						// formatDate gets the publish time as text; its first ten characters carry
						// the date.
						playlist.setThumbnail(formatDate(searchResult.getSnippet().getPublishedAt().toString()));
						listPlaylists.add(playlist);
					}
				}
				return fillPlaylistDetails(listPlaylists, apiKey);
			}
		} catch (GoogleJsonResponseException e) {
			System.err.println("There was a service error: "
					+ e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());
		} catch (IOException e) {
			System.err.println("There was an IO error: " + e.getCause() + " : "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return listPlaylists;
	}

	/**
	 * Next page of the stored playlist search, built the same way as searchPlaylists and needing a
	 * prior search to have set searchList.
	 */
	public ArrayList<PlaylistEntity> loadMorePlaylists(String apiKey, int searchMode) {
		ArrayList<PlaylistEntity> listPlaylists = new ArrayList<PlaylistEntity>();

		YouTube.Search.List request = searchList;
		request.setPageToken(nextPageToken);

		try {
			SearchListResponse searchListResponse = request.execute();
			if (request == searchList)
				nextPageToken = searchListResponse.getNextPageToken();

			List<SearchResult> searchResultList = searchListResponse
					.getItems();

			if (searchResultList != null) {
				for (SearchResult searchResult : searchResultList) {
					ResourceId rId = searchResult.getId();

					if (rId.getKind().equals("youtube#playlist")) {
						PlaylistEntity playlist = new PlaylistEntity();
						playlist.setPublishedDate(searchResult.getSnippet().getThumbnails().getHigh().getUrl());
						playlist.setDescription(searchResult.getSnippet().getTitle());
						playlist.setAuthor(rId.getPlaylistId());
						playlist.setOrder(searchMode);
						playlist.setTitle(searchResult.getSnippet().getChannelTitle());
						playlist.setThumbnail(formatDate(searchResult.getSnippet().getPublishedAt().toString()));
						listPlaylists.add(playlist);
					}
				}
				return fillPlaylistDetails(listPlaylists, apiKey);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listPlaylists;
	}

	/**
	 * Loads the first page of up to 20 videos from the playlist whose id is passed as queryTerm.
	 * The request and its token are kept on this instance for loadMorePlaylistItems. Entries that
	 * are not videos are skipped. Any exception returns the songs gathered so far, without details
	 * if it came before the details step.
	 */
	public ArrayList<SongEntity> getPlaylistItems(String queryTerm,
			String apiKey) {
		Log.e("HelperSosep", "searchPlaylistItems()----> : ");
		initYouTube();
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		try {
			playlistItemsList = youTube.playlistItems().list("snippet");
			playlistItemsList.setKey(apiKey);
			playlistItemsList.setPlaylistId(queryTerm);
			// Only each item's title and resource id are asked for; all other song data comes from
			// fillVideoDetails.
			playlistItemsList
					.setFields("pageInfo,nextPageToken,items(snippet/title,snippet/resourceId)");
			playlistItemsList.setMaxResults(20L);

			YouTube.PlaylistItems.List request = playlistItemsList;
			PlaylistItemListResponse response = request
					.execute();
			// A request that a later one replaced leaves the paging to that one.
			if (request == playlistItemsList) {
				playlistPageToken = response.getNextPageToken();

				totalPlaylistItems = response.getPageInfo()
						.getTotalResults();
			}

			List<PlaylistItem> items = response
					.getItems();

			if (items != null) {
				for (PlaylistItem playlistItem : items) {
					ResourceId rId = playlistItem.getSnippet().getResourceId();
					if (rId.getKind().equals("youtube#video")) {
						SongEntity song = new SongEntity();
						song.setYoutubeId(rId.getVideoId());
						songs.add(song);
					}
				}
				return fillVideoDetails(songs, apiKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	/**
	 * Next page of the playlist last opened on this instance by getPlaylistItems or
	 * fetchPlaylistItems. If neither ran, playlistItemsList is null; the NullPointerException is
	 * caught, and an empty list comes back.
	 */
	public ArrayList<SongEntity> loadMorePlaylistItems(
			String apiKey) {
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		try {
			YouTube.PlaylistItems.List request = playlistItemsList;
			request.setPageToken(playlistPageToken);
			PlaylistItemListResponse response = request
					.execute();
			if (request == playlistItemsList)
				playlistPageToken = response.getNextPageToken();
			List<PlaylistItem> items = response.getItems();

			if (items != null) {
				for (PlaylistItem playlistItem : items) {
					ResourceId rId = playlistItem.getSnippet().getResourceId();

					if (rId.getKind().equals("youtube#video")) {
						SongEntity song = new SongEntity();
						song.setYoutubeId(rId.getVideoId());
						songs.add(song);
					}
				}
				return fillVideoDetails(songs, apiKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	/**
	 * Does the same work as getPlaylistItems, without the log line, and writes the same request
	 * and token fields. Whichever of the two ran last decides what the "more" methods continue.
	 */
	public ArrayList<SongEntity> fetchPlaylistItems(
			String queryTerm, String apiKey) {
		initYouTube();
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		try {
			playlistItemsList = youTube.playlistItems().list("snippet");
			playlistItemsList.setKey(apiKey);
			playlistItemsList.setPlaylistId(queryTerm);
			playlistItemsList
					.setFields("pageInfo,nextPageToken,items(snippet/title,snippet/resourceId)");
			playlistItemsList.setMaxResults(20L);

			YouTube.PlaylistItems.List request = playlistItemsList;
			PlaylistItemListResponse response = request
					.execute();
			// A request that a later one replaced leaves the paging to that one.
			if (request == playlistItemsList) {
				playlistPageToken = response.getNextPageToken();

				totalPlaylistItems = response.getPageInfo()
						.getTotalResults();
			}

			List<PlaylistItem> items = response
					.getItems();

			if (items != null) {
				for (PlaylistItem playlistItem : items) {
					ResourceId rId = playlistItem.getSnippet().getResourceId();
					if (rId.getKind().equals("youtube#video")) {
						SongEntity song = new SongEntity();
						song.setYoutubeId(rId.getVideoId());
						songs.add(song);
					}
				}
				return fillVideoDetails(songs, apiKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	/**
	 * Same continuation as loadMorePlaylistItems, over the same shared request and token.
	 */
	public ArrayList<SongEntity> fetchMorePlaylistItems(
			String apiKey) {
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		try {
			YouTube.PlaylistItems.List request = playlistItemsList;
			request.setPageToken(playlistPageToken);
			PlaylistItemListResponse response = request
					.execute();
			if (request == playlistItemsList)
				playlistPageToken = response.getNextPageToken();
			List<PlaylistItem> items = response.getItems();

			if (items != null) {
				for (PlaylistItem playlistItem : items) {
					ResourceId rId = playlistItem.getSnippet().getResourceId();

					if (rId.getKind().equals("youtube#video")) {
						SongEntity song = new SongEntity();
						song.setYoutubeId(rId.getVideoId());
						songs.add(song);
					}
				}
				return fillVideoDetails(songs, apiKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	/** Build full details list video according ID search */
	private ArrayList<SongEntity> fillVideoDetails(
			ArrayList<SongEntity> videos, String apiKey) {
		try {
			initYouTube();
			YouTube.Videos.List videoList = youTube.videos().list(
					"id,snippet,statistics,contentDetails");
			videoList.setKey(apiKey);

			String id = "";

			for (int i = 0; i < videos.size(); i++) {
				id += videos.get(i).getYoutubeId() + ",";
			}

			videoList.setId(id);
			videoList
					.setFields("items(id,snippet,statistics,contentDetails)");
			videoList.setMaxResults(20L);

			VideoListResponse response = videoList.execute();
			List<Video> items = response.getItems();

			if (items != null) {
				if (items.size() > 0) {
					// The answer leaves out deleted and private videos, so each is matched by its id.
					for (int i = 0; i < videos.size(); i++) {
						// byId walks the whole answer for each song, so matching costs songs ×
						// items comparisons; a song with no matching item keeps only its id.
						Video video = byId(items, videos.get(i).getYoutubeId());
						if (video == null)
							continue;
						try {
							videos.get(i).setSinger(
									video.getSnippet().getChannelTitle());
						} catch (Exception e) {
						}
						try {
							videos.get(i).setName(
									video.getSnippet().getTitle());
						} catch (Exception e) {
						}
						try {
							videos.get(i).setImage(
									video.getSnippet().getThumbnails()
											.getHigh().getUrl().toString());
						} catch (Exception e) {
						}
						try {
							videos.get(i).setDuration(
									parseDuration(video.getContentDetails()
											.getDuration()));
						} catch (Exception e) {
						}

						try {
							// View counts are longs in the API. A value above the int range is
							// clamped, so 3,000,000,000 is stored as 2147483647.
							videos.get(i).setViewCount((int) Math.min(Integer.MAX_VALUE,
									video.getStatistics().getViewCount().longValue()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// Like and dislike counts go through Integer.parseInt on their text. A
							// count above the int range throws, and that field stays unset.
							videos.get(i).setLikeCount(
									Integer.parseInt(video.getStatistics().getLikeCount().toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							videos.get(i)
									.setDislikeCount(
											Integer.parseInt(video.getStatistics()
													.getDislikeCount().toString()));
						} catch (Exception e) {
						}
					}
				}
			}
			return videos;

		} catch (GoogleJsonResponseException e) {
			System.err.println("There was a service error: "
					+ e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());
		} catch (IOException e) {
			System.err.println("There was an IO error: " + e.getCause() + " : "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return videos;
	}

	/** Fill description of video according video id */
	public ArrayList<SongEntity> fillVideoDescriptions(
			ArrayList<SongEntity> videos, String apiKey) {
		try {
			initYouTube();
			YouTube.Videos.List videoList = youTube.videos().list(
					"id,snippet,statistics,contentDetails");
			videoList.setKey(apiKey);

			String id = "";

			for (int i = 0; i < videos.size(); i++) {
				id += videos.get(i).getYoutubeId() + ",";
			}

			videoList.setId(id);
			videoList
					.setFields("items(snippet,statistics,contentDetails)");
			videoList.setMaxResults(20L);

			VideoListResponse response = videoList.execute();
			List<Video> items = response.getItems();

			if (items != null) {
				if (items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						Video video = items.get(i);
						try {
							videos.get(i).setGenre(
									video.getSnippet().getDescription());
						} catch (Exception e) {
						}
					}
				}
			}
			return videos;

		} catch (GoogleJsonResponseException e) {
			System.err.println("There was a service error: "
					+ e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());
		} catch (IOException e) {
			System.err.println("There was an IO error: " + e.getCause() + " : "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return videos;
	}

	/** Fill details of playlist */
	private ArrayList<PlaylistEntity> fillPlaylistDetails(
			ArrayList<PlaylistEntity> playlists, String apiKey) {
		try {
			initYouTube();
			YouTube.Playlists.List playlistList = youTube.playlists().list(
					"id,snippet,contentDetails");
			playlistList.setKey(apiKey);

			String id = "";

			for (int i = 0; i < playlists.size(); i++) {
				id += playlists.get(i).getAuthor() + ",";
			}

			playlistList.setId(id);
			playlistList
					.setFields("items(id,snippet,contentDetails)");
			playlistList.setMaxResults(20L);

			PlaylistListResponse response = playlistList.execute();
			List<Playlist> items = response.getItems();

			if (items != null) {
				if (items.size() > 0) {
					// The answer leaves out deleted and private playlists, so each is matched by its id.
					for (int i = 0; i < playlists.size(); i++) {
						Playlist playlist = byId(items, playlists.get(i).getAuthor());
						if (playlist == null)
							continue;
						try {
							playlists.get(i).setTitle(
									playlist.getSnippet().getChannelTitle());
						} catch (Exception e) {
						}
						try {
							// The item count is read as a long and parsed as an int; a value that
							// does not fit leaves the count unset.
							playlists.get(i).setCount(
									Integer.parseInt(playlist.getContentDetails().getItemCount().toString()));
						} catch (Exception e) {
						}
					}
				}
			}
			return playlists;
		} catch (GoogleJsonResponseException e) {
			System.err.println("There was a service error: "
					+ e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());
		} catch (IOException e) {
			System.err.println("There was an IO error: " + e.getCause() + " : "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return playlists;
	}

	/** Fill details of channel */
	private ArrayList<PlaylistEntity> fillChannelDetails(
			ArrayList<PlaylistEntity> playlists, String apiKey) {
		try {
			initYouTube();
			YouTube.Channels.List channelList = youTube.channels().list(
					"id,snippet,statistics,contentDetails");
			channelList.setKey(apiKey);

			String id = "";

			for (int i = 0; i < playlists.size(); i++) {
				id += playlists.get(i).getAuthor() + ",";
			}

			channelList.setId(id);
			channelList
					.setFields("items(id,snippet,statistics,contentDetails)");
			channelList.setMaxResults(20L);

			ChannelListResponse response = channelList.execute();
			List<Channel> items = response.getItems();

			if (items != null) {
				if (items.size() > 0) {
					// The answer leaves out closed channels, so each is matched by its id (before the
					// author becomes the uploads playlist below).
					for (int i = 0; i < playlists.size(); i++) {
						Channel channel = byId(items, playlists.get(i).getAuthor());
						if (channel == null)
							continue;
						try {
							playlists.get(i).setPublishedDate(
									channel.getSnippet().getThumbnails()
											.getHigh().getUrl());
						} catch (Exception e) {
						}

						try {
							playlists.get(i).setCount(
									Integer.parseInt(channel.getStatistics().getVideoCount().toString()));
						} catch (Exception e) {
						}
						try {
							playlists.get(i).setTotalVideos((int) Math.min(Integer.MAX_VALUE,
									channel.getStatistics().getViewCount().longValue()));
						} catch (Exception e) {
						}
						try {
							playlists.get(i).setAuthor(
									channel.getContentDetails()
											.getRelatedPlaylists().getUploads());
						} catch (Exception e) {
						}
					}
				}
			}
			return playlists;
		} catch (GoogleJsonResponseException e) {
			System.err.println("There was a service error: "
					+ e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());
		} catch (IOException e) {
			System.err.println("There was an IO error: " + e.getCause() + " : "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Converts a time duration in youtube format (such as PT1H2M3S) into
	 * "hh:mm:ss" text and parses it with TimeUtils.
	 * 
	 * @param input
	 *            time duration in youtube format.
	 * @return the parsed duration
	 * */
	public static int parseDuration(String input) {
		boolean hasHours = false;
		boolean hasMinutes = false;
		boolean hasSeconds = false;

		String minutes;
		String hours;
		String seconds;
		String durationText = "";

		if (input.contains("H")) {
			hasHours = true;
		}

		if (input.contains("M")) {
			hasMinutes = true;
		}

		if (input.contains("S")) {
			hasSeconds = true;
		}

		// begin with hours
		if (hasHours) {
			hours = input.substring(input.indexOf("T") + 1, input.indexOf("H"));

			if (hours.length() == 1) {
				hours = "0" + hours + ":";
			} else {
				hours = hours + ":";
			}
			durationText = durationText + hours;
		}

		// now with minutes
		if (hasMinutes) {
			if (hasHours) {
				minutes = input.substring(input.indexOf("H") + 1,
						input.indexOf("M"));
			} else {
				minutes = input.substring(input.indexOf("T") + 1,
						input.indexOf("M"));
			}
			if (minutes.length() == 1) {
				minutes = "0" + minutes + ":";
			} else {
				minutes = minutes + ":";
			}
			durationText = durationText + minutes;
		} else {
			// Minutes are always written, even when zero, so the text always has at least the
			// mm:ss shape.
			durationText = durationText + "00:";
		}

		if (hasSeconds) {
			if (hasHours) {
				if (hasMinutes) {
					seconds = input.substring(input.indexOf("M") + 1,
							input.indexOf("S"));
				} else {
					seconds = input.substring(input.indexOf("H") + 1,
							input.indexOf("S"));
				}
			} else if (hasMinutes) {
				seconds = input.substring(input.indexOf("M") + 1,
						input.indexOf("S"));
			} else {
				seconds = input.substring(input.indexOf("T") + 1,
						input.indexOf("S"));
			}

			if (seconds.length() == 1) {
				seconds = "0" + seconds;
			}
			durationText = durationText + seconds;
		} else {
			durationText = durationText + "00";
		}

		return TimeUtils.parseDuration(durationText);
	}

	// Function formatting Date String from server to local format
	private static final String formatDate(String date) {
		String dateForm = "";

		if (!TextUtils.isEmpty(date) && date.length() > 4) {
			String dDate = date.substring(0, 10);
			SimpleDateFormat fDate = new SimpleDateFormat("yyyy-mm-dd");
			SimpleDateFormat tDate = new SimpleDateFormat("mm-dd-yyyy");
			try {
				dateForm = tDate.format(fDate.parse(dDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dateForm = "Unkown";
		}
		return dateForm;
	}

	/**
	 * Set by getComments from the feed's total result count; callers read it to decide whether
	 * more comments remain.
	 */
	public int totalComments = 0;

	public int getTotalComments() {
		return totalComments;
	}

	public void resetTotalComments() {
		totalComments = 0;
	}

	/** The item of the API's answer with the given id, or null where the answer left it out. */
	private static <T extends GenericJson> T byId(List<T> items, String id) {
		T found = null;
		for (T item : items) {
			if (item.get("id").equals(id))
				found = item;
		}
		return found;
	}

	/**
	 * Reads one page of up to 20 comments from the JSON comment feed, starting at startIndex. It
	 * also updates totalComments from the feed's total. Each entry takes its text, title, publish
	 * date and author name from the "$t" values. The avatar URL is built from the author's user
	 * id. An exception stops the loop but keeps the comments already added.
	 */
	public List<YoutubeComment> getComments(
			String youtubeId, int startIndex) {
		List<YoutubeComment> listComments = new ArrayList<YoutubeComment>();
		String url = "http://gdata.youtube.com/feeds/api/videos/" + youtubeId
				+ "/comments?v=2&alt=json&max-results=20&start-index="
				+ startIndex;
		try {
			String response = HttpUtils.fetchTextWithParams(url, null);

			if (!TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				JSONObject feed = json.getJSONObject("feed");
				totalComments = feed.getJSONObject("openSearch$totalResults")
						.getInt("$t");
				Log.e("HelperSearchingVideo1", "getComments()---->totalResultComment : "
								+ totalComments);

				JSONArray comments = feed.getJSONArray("entry");

				for (int i = 0, l = comments.length(); i < l; i++) {
					JSONObject comment = comments.getJSONObject(i);
					JSONArray author = comment.getJSONArray("author");
					JSONObject authorObj = author.getJSONObject(0);
					JSONObject name = authorObj.getJSONObject("name");
					JSONObject id = authorObj.getJSONObject("yt$userId");
					JSONObject title = comment.getJSONObject("title");
					JSONObject date = comment.getJSONObject("published");
					JSONObject content = comment.getJSONObject("content");

					YoutubeComment commentObj = new YoutubeComment();
					commentObj.setComment(content.getString("$t"));

					commentObj.setPublishedDate(date.getString("$t"));
					commentObj.setTitle(title.getString("$t"));
					commentObj.setUserName(name.getString("$t"));
					commentObj.setAvatarUrl(String.format(
							"https://i2.ytimg.com/i/%s/1.jpg",
							id.getString("$t")));

					listComments.add(commentObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listComments;
	}

	/**
	 * Asks the suggestion service for completions of the URL-encoded query. The answer must be a
	 * JSON array whose element 1 is a list of arrays, each holding the suggestion text first;
	 * Html.fromHtml turns any markup or entities into plain text. Returns null if the fetch or
	 * encoding fails before the list is made, and a partial list if parsing fails later.
	 */
	public static List<String> getSearchSuggestions(String query, String key) {
		List<String> suggestions = null;
		String url = "http://suggestqueries.google.com/complete/search?hl=en&ds=yt&client=youtube&hjson=t&cp=1&q=%s&key=%s&format=5&alt=json";
		try {
			String response = HttpUtils.fetchText(String.format(url,
					URLEncoder.encode(query, "UTF-8"), key));
			suggestions = new ArrayList<String>();
			JSONArray sJson = new JSONArray(response);
			JSONArray array = sJson.getJSONArray(1);

			for (int i = 0; i < array.length(); i++)
				suggestions.add(Html.fromHtml(array.getJSONArray(i).getString(0)).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return suggestions;
	}

	/**
	 * Downloads a page for the video. If the page holds the textSearch marker, the stream list is
	 * cut out of the page; otherwise a second config text is fetched and parsed in its encoded
	 * form. From the streams found, the first usable one for each of high, medium and low quality
	 * is kept. The result therefore has at most three entries, in the order the streams appear.
	 */
	public static List<YoutubeVideo> getVideoStreams(String youtubeId,
			String textSearch) {

		List<YoutubeVideo> listVideos = new ArrayList<YoutubeVideo>();
		String pageUrl = String.format(AppUtils.decode(""), youtubeId);
		String configUrl = String.format(AppUtils.decode(""), youtubeId);

		String content = downloadPage(pageUrl);
		ArrayList<VideoStream> videoStreams = new ArrayList<VideoStream>();
		if (!TextUtils.isEmpty(content)) {
			if (content.contains(textSearch)) {
				videoStreams = parseVideoFormats(content, textSearch);
			} else {
				String textConfig = HttpUtils.fetchText(configUrl);
				videoStreams = parseFormatList(textConfig, textSearch);
			}
		}

		if (videoStreams != null && !videoStreams.isEmpty()) {
			String highUrl = "";
			String mediumUrl = "";
			String lowUrl = "";

			// Within each tier, the first stream whose format contains mp4 or 3gp wins, and later
			// ones of that tier are ignored. A stream with no matching quality or format adds
			// nothing.
			for (VideoStream info : videoStreams) {
				if (TextUtils.isEmpty(highUrl)
						&& info.format.toLowerCase().contains("mp4")
						&& info.quality.toLowerCase().contains("high")) {
					highUrl = info.url;
					if (!TextUtils.isEmpty(info.url)) {
						listVideos.add(new YoutubeVideo(Quality.High, info.url));
					}
				} else if (TextUtils.isEmpty(highUrl)
						&& info.format.toLowerCase().contains("3gp")
						&& info.quality.toLowerCase().contains("high")) {
					highUrl = info.url;
					if (!TextUtils.isEmpty(info.url)) {
						listVideos.add(new YoutubeVideo(Quality.High, info.url));
					}
				} else if (TextUtils.isEmpty(mediumUrl)
						&& info.format.toLowerCase().contains("mp4")
						&& info.quality.toLowerCase().contains("medium")) {
					mediumUrl = info.url;
					if (!TextUtils.isEmpty(info.url)) {
						listVideos.add(new YoutubeVideo(Quality.Medium, info.url));
					}
				} else if (TextUtils.isEmpty(mediumUrl)
						&& info.format.toLowerCase().contains("3gp")
						&& info.quality.toLowerCase().contains("medium")) {
					mediumUrl = info.url;
					if (!TextUtils.isEmpty(info.url)) {
						listVideos.add(new YoutubeVideo(Quality.Medium, info.url));
					}
				} else if (TextUtils.isEmpty(lowUrl)
						&& info.format.toLowerCase().contains("mp4")
						&& info.quality.toLowerCase().contains("low")) {
					lowUrl = info.url;
					if (!TextUtils.isEmpty(info.url)) {
						listVideos.add(new YoutubeVideo(Quality.Low, info.url));
					}
				} else if (TextUtils.isEmpty(lowUrl)
						&& info.format.toLowerCase().contains("3gp")
						&& info.quality.toLowerCase().contains("low")) {
					lowUrl = info.url;
					if (!TextUtils.isEmpty(info.url)) {
						listVideos.add(new YoutubeVideo(Quality.Low, info.url));
					}
				}
			}
		}
		return listVideos;
	}

	private static String downloadPage(String url) {
		String html = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse resp = client.execute(get);
			InputStream is = resp.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line.replace("\\u0026", "&"));
			}
			is.close();
			html = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, and with it the stream, however the read ends.
			client.getConnectionManager().shutdown();
		}
		return html;
	}

	/**
	 * Finds the marker, skips it plus four more characters and keeps text up to the first
	 * quote-comma. It splits that text on commas, one stream per piece. A marker at position 0
	 * counts as absent. A missing end quote makes substring throw, which leaves an empty list.
	 * Only streams with a URL are returned; null input gives null.
	 */
	public static ArrayList<VideoStream> parseVideoFormats(
			String p_configString, String textSearch) {
		if (p_configString == null) {
			return null;
		} else {
			ArrayList<VideoStream> videoStreams = new ArrayList<VideoStream>();
			try {
				p_configString = p_configString.replace("\\u0026", "&");

				if (!TextUtils.isEmpty(p_configString)) {
					int index = p_configString.indexOf(textSearch);
					if (index > 0) {
						p_configString = p_configString.substring(index
								+ textSearch.length() + 4);
						p_configString = p_configString
								.substring(0, p_configString.indexOf("\","));

						if (!TextUtils.isEmpty(p_configString)) {
							String[] conf = p_configString.split(",");

							if (conf != null && conf.length > 0) {
								for (String s : conf) {
									VideoStream info = parseVideoFormat(s);
									if (info != null
											&& !TextUtils.isEmpty(info.url)) {
										videoStreams.add(info);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return videoStreams;
		}
	}

	/**
	 * Splits one stream entry on "&" and URL-decodes each part. A part containing "http" gives the
	 * URL; parts with mp4 or 3gp give the format; hd/high, medium or low/small give the quality.
	 * Only the first matching test counts for a part, and later parts overwrite earlier ones.
	 * Decoding errors return null.
	 */
	private static VideoStream parseVideoFormat(String config) {
		try {
			VideoStream stream = new VideoStream("", "", "");

			String[] ss = config.split("&");
			if (ss != null && ss.length > 0) {
				for (int i = 0; i < ss.length; i++) {
					ss[i] = URLDecoder.decode(ss[i], "UTF-8");
					if (!TextUtils.isEmpty(ss[i])) {
						if (ss[i].contains("http")) {
							stream.url = ss[i].substring(ss[i].indexOf("http")) + stream.url;
						} else if (ss[i].contains("mp4"))
							stream.format = "mp4";
						else if (ss[i].contains("3gp"))
							stream.format = "3gp";
						else if (ss[i].contains("hd")
								|| ss[i].contains("high"))
							stream.quality = "high";
						else if (ss[i].contains("medium"))
							stream.quality = "medium";
						else if (ss[i].contains("low")
								|| ss[i].contains("small"))
							stream.quality = "low";
					}
				}
			}

			return stream;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Handles the still URL-encoded variant. It skips the marker and one more character, stops at
	 * the next raw "&", splits streams on the encoded comma %2C and turns each encoded %26 back
	 * into "&" before parsing. It uses the same null and position-0 rules as parseVideoFormats.
	 */
	public static ArrayList<VideoStream> parseFormatList(
			String p_configString, String textSearch) {
		if (p_configString == null) {
			return null;
		} else {
			ArrayList<VideoStream> videoStreams = new ArrayList<VideoStream>();
			try {
				if (!TextUtils.isEmpty(p_configString)) {
					int index = p_configString.indexOf(textSearch);
					if (index > 0) {
						p_configString = p_configString.substring(index
								+ textSearch.length() + 1);

						if (p_configString.indexOf("&") > 0) {
							p_configString = p_configString
									.substring(0, p_configString.indexOf("&"));
						}

						if (!TextUtils.isEmpty(p_configString)) {
							String[] configs = p_configString.split("%2C");

							if (configs != null && configs.length > 0) {
								for (String s : configs) {
									VideoStream info = parseFormat(s.replace(
											"%26", "&"));
									if (info != null
											&& !TextUtils.isEmpty(info.url)) {
										videoStreams.add(info);
									}
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return videoStreams;
		}
	}

	/**
	 * Same classification as parseVideoFormat, except that the last URL part wins and the URL is
	 * decoded a second time. That second pass undoes the extra layer of encoding the format list
	 * carries.
	 */
	private static VideoStream parseFormat(String config) {
		try {
			VideoStream stream = new VideoStream("", "", "");

			String[] ss = config.split("&");
			if (ss != null && ss.length > 0) {
				for (int i = 0; i < ss.length; i++) {
					ss[i] = URLDecoder.decode(ss[i], "UTF-8");
					if (!TextUtils.isEmpty(ss[i])) {
						if (ss[i].contains("http")) {
							stream.url = ss[i]
									.substring(ss[i].indexOf("http"));
							stream.url = URLDecoder.decode(stream.url, "UTF-8");
						} else if (ss[i].contains("mp4"))
							stream.format = "mp4";
						else if (ss[i].contains("3gp"))
							stream.format = "3gp";
						else if (ss[i].contains("hd")
								|| ss[i].contains("high"))
							stream.quality = "high";
						else if (ss[i].contains("medium"))
							stream.quality = "medium";
						else if (ss[i].contains("low")
								|| ss[i].contains("small"))
							stream.quality = "low";
					}
				}
			}

			return stream;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches config text for the video and extracts the text after the marker and four more
	 * characters, up to the first quote-comma. If the first text lacks the marker, a second source
	 * is fetched instead. The text is posted as "content" to one of two ApiUrls endpoints, chosen
	 * by which source was used. The JSON reply's "hd" and "sd" links become High, Medium and Low
	 * entries, with sd used twice.
	 */
	public static List<YoutubeVideo> getStreamLinks(String youtubeId, String textSearch) {
		List<YoutubeVideo> listVideos = new ArrayList<YoutubeVideo>();
		try {
			String url = String.format(
					AppUtils.decode(""),
					youtubeId);
			String textConfig = HttpUtils.fetchText(url);

			String sUrl = "";

			if (textConfig.contains(textSearch)) {
				sUrl = ApiUrls.URL_ENCODE1;
				textConfig = textConfig.substring(textConfig.indexOf(textSearch)
						+ textSearch.length() + 4);
				if (textConfig.indexOf("\",") > 0) {
					textConfig = textConfig.substring(0,
							textConfig.indexOf("\","));
				}
			} else {
				sUrl = ApiUrls.URL_ENCODE2;
				url = String.format(AppUtils.decode(""), youtubeId);
				textConfig = HttpUtils.fetchText(url);
				textConfig = textConfig.substring(textConfig.indexOf(textSearch)
						+ textSearch.length() + 4);
				if (textConfig.indexOf("\",") > 0) {
					textConfig = textConfig.substring(0,
							textConfig.indexOf("\","));
				}
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", textConfig));

			String response = HttpUtils.postText(sUrl, params);
			Log.e("HelperMusc", "getLinkStreamFromServer()----> : response servert === " + response);
			if (!TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				String urlHd = json.getString("hd");
				String urlSd = json.getString("sd");

				Log.e("HelperMusc", "getLinkStreamFromServer()----> urlHd: " + urlHd.length());
				Log.e("HelperMusc", "getLinkStreamFromServer()----> urlSd: " + urlSd.length());


				// A link shorter than 200 characters is replaced by an empty string, but its entry
				// is still added, so callers must check for empty URLs.
				if (urlHd.length() < 200) {
					urlHd = "";
				}
				if (urlSd.length() < 200) {
					urlSd = "";
				}

				listVideos.add(new YoutubeVideo(Quality.High, urlHd));
				listVideos.add(new YoutubeVideo(Quality.Medium, urlSd));
				listVideos.add(new YoutubeVideo(Quality.Low, urlSd));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listVideos;
	}

	/**
	 * Tiers used to label stream links returned to callers.
	 */
	public static enum Quality {
		High, Medium, Low
	};

	/**
	 * Mutable holder filled part by part by the parse methods; format and quality stay empty when
	 * no part names them, which keeps a stream out of every tier in getVideoStreams.
	 */
	private static class VideoStream {
		VideoStream(String format, String quality, String url) {
			this.format = format;
			this.quality = quality;
			this.url = url;
		}

		public String format = "";
		public String quality = "";
		public String url = "";

		@Override
		public String toString() {
			return "Video [ext=" + format + ", type=" + quality + ", url="
					+ url + "]";
		}
	}

}
