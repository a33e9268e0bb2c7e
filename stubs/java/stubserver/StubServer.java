/*
 * Stand-in for the servers the app talks to, none of which can be reached here:
 *  - the app's own content server (com.music.net.ApiUrls under the musictube.server setting): charts, songs/<chartId>,
 *    countries, genres, genres/<genreId>, popular, videos/<countryId or playlistId>, lyrics/search/<words-with-dashes>,
 *    lyric/<link>;
 *  - the YouTube Data API v3 (musictube.youtube.root + youtube/v3/): search, videos, playlists, playlistItems, channels;
 *  - hosts the code names literally, reached through the JVM's http.proxyHost/http.proxyPort: the gdata.youtube.com
 *    comments feed, suggestqueries.google.com suggestions and img.youtube.com thumbnails;
 *  - every image (any path ending in .png or .jpg): one plain placeholder PNG.
 * Every answer is computed from data.json beside this file (artists, songs, charts, languages, genres, countries,
 * playlists, comments as [name, date, text], lyrics). A playlist may hold the id of a video that is no longer there (no
 * song of that id): playlistItems lists it as "Deleted video", every other answer leaves it out. Derived: artist ids
 * 101.., album ids 201.. (order of first appearance), YouTube playlist id "PL"+id, channel id "UC"+artist name without
 * spaces, its uploads "UU"+same.
 * A search matches items by the query's words (title, artist, album, genre; playlists: title, owner, genre;
 * channels: artist, genre); relevance = number of query words found.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class StubServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final String img;
	private final byte[] png;
	private final JsonObject data;
	private final Map<String, JsonObject> songs = new LinkedHashMap<>();
	private final Map<String, JsonObject> artists = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> playlists = new LinkedHashMap<>();
	private final JsonObject charts = new JsonObject();
	private final Map<Integer, List<JsonObject>> chartSongs = new HashMap<>();

	private StubServer(HttpServer server) throws IOException {
		this.server = server;
		img = "http://localhost:" + server.getAddress().getPort() + "/img/";
		try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("songs")) songs.put(str(e, "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("artists")) artists.put(str(e, "name"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("playlists")) playlists.put(num(e, "id"), e.getAsJsonObject());
		for (String k : new String[] { "chart", "language", "artist", "album", "genre" }) charts.add(k, new JsonArray());
		for (JsonElement e : data.getAsJsonArray("charts"))
			section("chart", num(e, "id"), str(e, "name"), sorted(songs.values(), str(e, "sort")).subList(0, Math.min(songs.size(), num(e, "limit"))));
		for (JsonElement e : data.getAsJsonArray("languages"))
			section("language", num(e, "id"), str(e, "name"), songsWhere(s -> str(artist(s), "lang").equals(str(e, "code"))));
		int id = 101;
		for (String a : artists.keySet()) section("artist", id++, a, songsWhere(s -> str(s, "artist").equals(a)));
		id = 201;
		for (String a : songs.values().stream().map(s -> str(s, "album")).collect(Collectors.toCollection(LinkedHashSet::new)))
			section("album", id++, a, songsWhere(s -> str(s, "album").equals(a)));
		for (JsonElement e : data.getAsJsonArray("genres"))
			section("genre", num(e, "id"), str(e, "name"), songsWhere(s -> str(artist(s), "genre").equals(str(e, "name"))));
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, 120, 90);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		server.createContext("/", this::handle);
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		String base = "http://localhost:" + stub.port() + "/";
		System.out.println("Stub server on " + base + "; run the app with:\n  -Dmusictube.server=" + base
				+ " -Dmusictube.youtube.root=" + base + " -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + stub.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI(); // absolute ("http://host/path") when the request comes through the proxy setting
		String path = uri.getPath();
		String[] p = path.substring(1).split("/");
		Map<String, String> q = new HashMap<>();
		if (uri.getRawQuery() != null)
			for (String kv : uri.getRawQuery().split("&"))
				q.put(URLDecoder.decode(kv.replaceAll("=.*", ""), StandardCharsets.UTF_8), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
		// Paths ending in .jpg get the same PNG bytes labelled image/png, while img.youtube.com
		// sends JPEG images for them; every thumbnail size is this one 120 by 90 picture.
		if (path.endsWith(".png") || path.endsWith(".jpg")) {
			send(ex, 200, "image/png", png);
			return;
		}
		boolean api = path.startsWith("/youtube/v3/");
		JsonElement body;
		try {
			body = api ? youtube(p[2], q)
					: path.startsWith("/feeds/api/videos/") ? comments(p[3], q)
					: path.equals("/complete/search") ? suggest(q.getOrDefault("q", ""))
					: content(p);
		} catch (RuntimeException e) { // e.g. a non-numeric id
			// A bad request gets a plain-text body even on /youtube/v3/ paths, where the real Data
			// API answers errors with a JSON error object.
			send(ex, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (body != null) send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
		else if (api) send(ex, 404, "application/json; charset=UTF-8", GSON.toJson(obj("error", obj("code", 404,
				"message", "Not found: " + uri, "errors", arr(obj("domain", "youtube", "reason", "notFound", "message", "Not found")))))
				.getBytes(StandardCharsets.UTF_8));
		else send(ex, 404, "text/plain", ("Not found: " + uri).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// ---- content server ----

	private JsonElement content(String[] p) {
		switch (p[0]) {
		case "charts":
			return charts;
		case "songs":
			List<JsonObject> list = chartSongs.get(Integer.parseInt(p[1]));
			return list == null ? null : obj("song", map(list, s -> contentSong(s, true)));
		case "countries":
			return obj("country", map(list(data.getAsJsonArray("countries")), c -> obj("id", num(c, "id"), "name", str(c, "name"), "image", img + "flag-" + num(c, "id") + ".png")));
		case "genres":
			if (p.length == 1) return obj("genre", map(list(data.getAsJsonArray("genres")), g -> {
				List<JsonObject> pls = genrePlaylists(str(g, "name"));
				return obj("id", num(g, "id"), "name", str(g, "name"), "image", img + "genre-" + num(g, "id") + ".png",
						"author", pls.stream().map(pl -> str(pl, "by")).distinct().collect(Collectors.joining(", ")),
						"publishedDate", pls.stream().map(pl -> str(pl, "date")).max(Comparator.naturalOrder()).orElse(""), "totalVideos", pls.size());
			}));
			JsonObject genre = find(data.getAsJsonArray("genres"), g -> num(g, "id") == Integer.parseInt(p[1]));
			return genre == null ? null : obj("topGenres", map(genrePlaylists(str(genre, "name")), this::contentPlaylist));
		case "popular":
			List<JsonObject> pls = new ArrayList<>(playlists.values());
			pls.sort(Comparator.comparingLong(pl -> -views(playlistSongs(pl))));
			return obj("popular", map(pls, this::contentPlaylist));
		case "videos":
			int id = Integer.parseInt(p[1]);
			JsonObject country = find(data.getAsJsonArray("countries"), c -> num(c, "id") == id);
			if (country != null) return obj("videos", map(sorted(songsWhere(s -> country.getAsJsonArray("langs").contains(artist(s).get("lang"))), "views"), s -> contentSong(s, false)));
			return playlists.containsKey(id) ? obj("videos", map(playlistSongs(playlists.get(id)), s -> contentSong(s, false))) : null;
		case "lyrics":
			String query = p.length > 2 ? p[2] : "";
			JsonObject lyrics = data.getAsJsonObject("lyrics");
			return GSON.toJsonTree(map(ranked(songsWhere(s -> lyrics.has(str(s, "id"))), query, s -> str(s, "title") + " " + str(s, "artist")), s -> obj(
					"title", str(s, "title"), "artist", str(s, "artist"), "album", str(s, "album"),
					"snippet", str(lyrics, str(s, "id")).split("\n")[0], "thumbnail", img + str(s, "id") + ".png", "link", str(s, "id"))));
		case "lyric":
			JsonElement text = data.getAsJsonObject("lyrics").get(p[1]);
			return text == null ? null : obj("lyric", text.getAsString());
		}
		return null;
	}

	private void section(String key, int id, String name, List<JsonObject> list) {
		charts.getAsJsonArray(key).add(obj("id", id, "name", name, "imageFlat", img + "chart-" + id + ".png"));
		chartSongs.put(id, list);
	}

	private JsonObject contentSong(JsonObject s, boolean rating) {
		JsonObject o = obj("name", str(s, "title"), "author", str(s, "artist"), "image", img + str(s, "id") + ".png",
				"youtubeId", str(s, "id"), "duration", str(s, "duration"), "viewCount", num(s, "views"), "like", num(s, "likes"), "dislike", num(s, "dislikes"));
		if (rating) o.addProperty("rating", String.format(Locale.US, "%.1f", 5.0 * num(s, "likes") / (num(s, "likes") + num(s, "dislikes"))));
		return o;
	}

	private JsonObject contentPlaylist(JsonObject pl) {
		List<JsonObject> list = playlistSongs(pl);
		return obj("id", num(pl, "id"), "name", str(pl, "title"), "image", img + str(list.get(0), "id") + ".png",
				"author", str(pl, "by"), "publishedDate", str(pl, "date"), "totalVideos", list.size());
	}

	private List<JsonObject> genrePlaylists(String genre) {
		return playlists.values().stream().filter(pl -> str(pl, "genre").equals(genre)).collect(Collectors.toList());
	}

	// ---- YouTube Data API v3 ----

	private JsonElement youtube(String resource, Map<String, String> q) {
		// No API key or OAuth token is asked for here, unlike the real Data API, which refuses
		// requests that carry neither.
		Set<String> parts = new LinkedHashSet<>(Arrays.asList(q.getOrDefault("part", "").split(",")));
		switch (resource) {
		case "search":
			List<Object[]> hits = new ArrayList<>(); // {score, date, views, item}
			String query = q.getOrDefault("q", "");
			for (String type : q.getOrDefault("type", "video,channel,playlist").split(",")) {
				// Video search results reuse the full video snippet, so they carry categoryId and
				// lack liveBroadcastContent, unlike real search results.
				if (type.equals("video")) for (JsonObject s : songs.values())
					hit(hits, query, str(s, "title") + " " + str(s, "artist") + " " + str(s, "album") + " " + str(artist(s), "genre"),
							str(s, "date"), num(s, "views"), "videoId", str(s, "id"), video(s).getAsJsonObject("snippet"));
				if (type.equals("playlist")) for (JsonObject pl : playlists.values())
					hit(hits, query, str(pl, "title") + " " + str(pl, "by") + " " + str(pl, "genre"), str(pl, "date"),
							views(playlistSongs(pl)), "playlistId", "PL" + num(pl, "id"), playlist(pl).getAsJsonObject("snippet"));
				if (type.equals("channel")) for (String a : artists.keySet()) {
					JsonObject snippet = channel(a).getAsJsonObject("snippet").deepCopy();
					snippet.addProperty("channelId", "UC" + key(a));
					snippet.addProperty("channelTitle", a);
					hit(hits, query, a + " " + str(artists.get(a), "genre"), firstDate(a), views(uploads(a)), "channelId", "UC" + key(a), snippet);
				}
			}
			String order = q.getOrDefault("order", "relevance");
			// Any order other than date or viewCount falls back to word-count relevance, while the
			// real API also sorts by rating, title and videoCount.
			int sortBy = order.equals("date") ? 1 : order.equals("viewCount") ? 2 : 0;
			hits.sort((a, b) -> ((Comparable<Object>) b[sortBy]).compareTo(a[sortBy]));
			return page("youtube#searchListResponse", map(hits, h -> parts((JsonObject) h[3], parts)), q);
		case "videos":
			return byIds("youtube#videoListResponse", q, id -> songs.containsKey(id) ? parts(video(songs.get(id)), parts) : null);
		case "playlists":
			return byIds("youtube#playlistListResponse", q, id -> id.matches("PL\\d+") && playlists.containsKey(Integer.parseInt(id.substring(2)))
					? parts(playlist(playlists.get(Integer.parseInt(id.substring(2)))), parts) : null);
		case "channels":
			return byIds("youtube#channelListResponse", q, id -> artists.keySet().stream().filter(a -> id.equals("UC" + key(a)))
					.map(a -> parts(channel(a), parts)).findFirst().orElse(null));
		case "playlistItems":
			String pid = q.getOrDefault("playlistId", "");
			String owner = pid.startsWith("UU") ? artists.keySet().stream().filter(a -> pid.equals("UU" + key(a))).findFirst().orElse(null)
					: pid.matches("PL\\d+") && playlists.containsKey(Integer.parseInt(pid.substring(2)))
					? str(playlists.get(Integer.parseInt(pid.substring(2))), "by") : null;
			if (owner == null) return null;
			List<JsonObject> list = pid.startsWith("UU") ? uploads(owner) : map(list(playlists.get(Integer.parseInt(pid.substring(2))).getAsJsonArray("songs")),
					id -> songs.getOrDefault(id.getAsString(), obj("id", id.getAsString(), "title", "Deleted video", "artist", owner, "album", "", "date", "1970-01-01")));
			List<JsonObject> items = new ArrayList<>();
			// Item ids here are the playlist id plus a position, not the opaque ids the real API
			// issues.
			for (JsonObject s : list)
				items.add(parts(obj("kind", "youtube#playlistItem", "id", pid + "." + items.size(),
						"snippet", obj("publishedAt", rfc(str(s, "date")), "channelId", "UC" + key(owner), "title", str(s, "title"),
								"description", description(s), "thumbnails", thumbs(str(s, "id")), "channelTitle", owner, "playlistId", pid,
								"position", items.size(), "resourceId", obj("kind", "youtube#video", "videoId", str(s, "id"))),
						"contentDetails", obj("videoId", str(s, "id"))), parts));
			return page("youtube#playlistItemListResponse", items, q);
		}
		return null;
	}

	private static void hit(List<Object[]> hits, String query, String words, String date, long views, String idKey, String id, JsonObject snippet) {
		int score = score(query, words);
		if (score > 0 || words(query).isEmpty())
			hits.add(new Object[] { score, date, views, obj("kind", "youtube#searchResult",
					"id", obj("kind", "youtube#" + idKey.replace("Id", ""), idKey, id), "snippet", snippet) });
	}

	private JsonObject video(JsonObject s) {
		String d = str(s, "duration");
		String[] t = d.split(":");
		String iso = "PT" + (t.length == 3 ? Integer.parseInt(t[0]) + "H" : "") + Integer.parseInt(t[t.length - 2]) + "M" + Integer.parseInt(t[t.length - 1]) + "S";
		JsonArray comments = data.getAsJsonObject("comments").getAsJsonArray(str(s, "id"));
		// Every video gets the same categoryId, dimension and definition, where the real API
		// reports each video's own.
		return obj("kind", "youtube#video", "id", str(s, "id"),
				"snippet", obj("publishedAt", rfc(str(s, "date")), "channelId", "UC" + key(str(s, "artist")), "title", str(s, "title"),
						"description", description(s), "thumbnails", thumbs(str(s, "id")), "channelTitle", str(s, "artist"), "categoryId", "10"),
				"contentDetails", obj("duration", iso, "dimension", "2d", "definition", "hd"),
				"statistics", obj("viewCount", "" + num(s, "views"), "likeCount", "" + num(s, "likes"), "dislikeCount", "" + num(s, "dislikes"),
						"favoriteCount", "0", "commentCount", "" + (comments == null ? 0 : comments.size())));
	}

	private JsonObject playlist(JsonObject pl) {
		List<JsonObject> list = playlistSongs(pl);
		return obj("kind", "youtube#playlist", "id", "PL" + num(pl, "id"),
				"snippet", obj("publishedAt", rfc(str(pl, "date")), "channelId", "UC" + key(str(pl, "by")), "title", str(pl, "title"),
						"description", str(pl, "genre") + " playlist by " + str(pl, "by"), "thumbnails", thumbs(str(list.get(0), "id")), "channelTitle", str(pl, "by")),
				"contentDetails", obj("itemCount", list.size()));
	}

	private JsonObject channel(String a) {
		// The statistics say the subscriber count is not hidden but give no subscriberCount, which
		// the real API includes in that case.
		return obj("kind", "youtube#channel", "id", "UC" + key(a),
				"snippet", obj("title", a, "description", str(artists.get(a), "genre") + " music by " + a, "publishedAt", rfc(firstDate(a)), "thumbnails", thumbs("UC" + key(a))),
				"contentDetails", obj("relatedPlaylists", obj("uploads", "UU" + key(a))),
				"statistics", obj("viewCount", "" + views(uploads(a)), "hiddenSubscriberCount", false, "videoCount", "" + uploads(a).size()));
	}

	private JsonObject byIds(String kind, Map<String, String> q, Function<String, JsonObject> lookup) {
		List<JsonObject> items = new ArrayList<>();
		for (String id : q.getOrDefault("id", "").split(","))
			if (!id.isEmpty()) items.add(lookup.apply(id));
		items.removeIf(o -> o == null);
		return obj("kind", kind, "pageInfo", obj("totalResults", items.size(), "resultsPerPage", items.size()), "items", items);
	}

	private static JsonObject page(String kind, List<JsonObject> all, Map<String, String> q) {
		// maxResults is taken as given, though the real API allows only 0 to 50. Page tokens are
		// plain offsets such as P5, and no prevPageToken is ever set, which the real API adds
		// after the first page.
		int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
		String token = q.getOrDefault("pageToken", "");
		int from = token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
		int to = Math.min(all.size(), from + max);
		JsonObject r = obj("kind", kind, "pageInfo", obj("totalResults", all.size(), "resultsPerPage", max));
		if (to < all.size()) r.addProperty("nextPageToken", "P" + to);
		r.add("items", GSON.toJsonTree(all.subList(Math.min(from, to), to)));
		return r;
	}

	/**
	 * A missing part parameter yields items with only kind and id here, where the real API answers
	 * with an error because part is required.
	 */
	private static JsonObject parts(JsonObject o, Set<String> parts) {
		for (String part : new String[] { "snippet", "contentDetails", "statistics" })
			if (!parts.contains(part)) o.remove(part);
		return o;
	}

	private JsonObject thumbs(String name) {
		// Each thumbnail has only a url, with no width or height, and default, medium and high all
		// share it; the real API gives each size its own image and dimensions.
		JsonObject url = obj("url", img + name + ".png");
		return obj("default", url, "medium", url, "high", url);
	}

	private static String description(JsonObject s) {
		return str(s, "title") + " by " + str(s, "artist") + ", from the album " + str(s, "album") + ".";
	}

	// ---- proxied Google hosts ----

	private JsonElement comments(String id, Map<String, String> q) {
		if (!songs.containsKey(id)) return null;
		JsonArray all = data.getAsJsonObject("comments").has(id) ? data.getAsJsonObject("comments").getAsJsonArray(id) : new JsonArray();
		int start = Integer.parseInt(q.getOrDefault("start-index", "1"));
		int max = Integer.parseInt(q.getOrDefault("max-results", "25"));
		JsonArray entry = new JsonArray();
		for (int i = start - 1; i < Math.min(all.size(), start - 1 + max); i++) {
			JsonArray c = all.get(i).getAsJsonArray();
			String name = c.get(0).getAsString(), text = c.get(2).getAsString();
			entry.add(obj("id", t("comment:" + id + ":" + (i + 1)), "published", t(c.get(1).getAsString() + "T10:00:00.000Z"),
					"title", t(text.length() > 30 ? text.substring(0, 30) + "..." : text), "content", t(text),
					"author", arr(obj("name", t(name), "yt$userId", t(key(name).toLowerCase(Locale.ROOT))))));
		}
		return obj("version", "1.0", "encoding", "UTF-8", "feed", obj("openSearch$totalResults", t(all.size()),
				"openSearch$startIndex", t(start), "openSearch$itemsPerPage", t(max), "entry", entry));
	}

	private JsonElement suggest(String query) {
		Set<String> found = new LinkedHashSet<>();
		for (JsonObject s : songs.values())
			for (String text : new String[] { str(s, "title"), str(s, "artist") })
				if (text.toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT))) found.add(text.toLowerCase(Locale.ROOT));
		return arr(query, map(new ArrayList<>(found).subList(0, Math.min(10, found.size())), f -> arr(f, 0)), new JsonObject());
	}

	// ---- data helpers ----

	private JsonObject artist(JsonObject song) {
		return artists.get(str(song, "artist"));
	}

	private List<JsonObject> songsWhere(Predicate<JsonObject> test) {
		return songs.values().stream().filter(test).collect(Collectors.toList());
	}

	private List<JsonObject> playlistSongs(JsonObject pl) {
		return list(pl.getAsJsonArray("songs")).stream().map(id -> songs.get(id.getAsString())).filter(s -> s != null).collect(Collectors.toList());
	}

	private List<JsonObject> uploads(String artist) {
		return sorted(songsWhere(s -> str(s, "artist").equals(artist)), "date");
	}

	private String firstDate(String artist) {
		List<JsonObject> list = uploads(artist);
		return str(list.get(list.size() - 1), "date");
	}

	/** Descending by a number or (for "date") by the ISO date text. */
	private static List<JsonObject> sorted(java.util.Collection<JsonObject> list, String key) {
		List<JsonObject> copy = new ArrayList<>(list);
		copy.sort(key.equals("date") ? (a, b) -> str(b, key).compareTo(str(a, key)) : (a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong()));
		return copy;
	}

	/** Items with at least one of the query's words, most words first (stable). */
	private static List<JsonObject> ranked(List<JsonObject> list, String query, Function<JsonObject, String> text) {
		return list.stream().filter(o -> score(query, text.apply(o)) > 0)
				.sorted(Comparator.comparingInt(o -> -score(query, text.apply(o)))).collect(Collectors.toList());
	}

	private static int score(String query, String text) {
		Set<String> words = new LinkedHashSet<>(words(text));
		return (int) words(query).stream().distinct().filter(words::contains).count();
	}

	private static List<String> words(String text) {
		return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{Nd}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
	}

	private static long views(List<JsonObject> list) {
		return list.stream().mapToLong(s -> num(s, "views")).sum();
	}

	private static String key(String name) {
		return name.replaceAll("[^A-Za-z0-9]", "");
	}

	private static String rfc(String date) {
		return date + "T12:00:00.000Z";
	}

	private static JsonObject find(JsonArray array, Predicate<JsonObject> test) {
		return list(array).stream().map(JsonElement::getAsJsonObject).filter(test).findFirst().orElse(null);
	}

	private static List<JsonElement> list(JsonArray array) {
		List<JsonElement> list = new ArrayList<>();
		array.forEach(list::add);
		return list;
	}

	private static <T, R> List<R> map(List<T> list, Function<T, R> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}

	private static String str(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsString();
	}

	private static int num(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsInt();
	}

	private static JsonObject t(Object value) {
		return obj("$t", value);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private static JsonArray arr(Object... items) {
		return GSON.toJsonTree(items).getAsJsonArray();
	}
}
