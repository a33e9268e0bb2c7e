/*
 * Shows lyrics search results in a list. Each row gets the song name, a "singer on album" line, a
 * snippet with fallback text and a thumbnail from ImageLoader, and the row at selectedPosition is
 * drawn in red. The list is held by reference and replaced through setLyrics, which also redraws.
 */
package com.sytarex.musictube.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.classr.entry.LyricsSearchResult;
import com.music.net.AppPreferences;
import com.music.net.util.ImageLoader;

import java.util.List;

public class LyricsAdapter extends ArrayAdapter<LyricsSearchResult> {

	private int selectedPosition = -1;
	private List<LyricsSearchResult> lyrics;
	private Context context;
	ImageLoader imageLoader;
	AppPreferences settings;

	public LyricsAdapter(Context context, List<LyricsSearchResult> lyrics) {
		// Only the layout id goes to ArrayAdapter; the count and rows come from the lyrics field.
		super(context, R.layout.item_listview_lyrics);
		this.context = context;
		this.setLyrics(lyrics);
		imageLoader = new ImageLoader(context, -1);
		this.settings = new AppPreferences(context);
	}

	@Override
	public int getCount() {
		return getLyrics().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		LyricsViewHolder holder = null;

		if (convertView == null) {
			holder = new LyricsViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_listview_lyrics, null);
			holder.songName = (TextView) convertView
					.findViewById(R.id.tv_song_name);
			holder.singer = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.snippet = (TextView) convertView
					.findViewById(R.id.tv_snippet);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumb_lyrics);

			convertView.setTag(holder);
		} else {
			holder = (LyricsViewHolder) convertView.getTag();
		}
		LyricsSearchResult result = getLyrics().get(i);
		holder.songName.setText(result.getSongName());
		// The two parts are joined with " on ", e.g. singer X and album Y show as "X on Y".
		holder.singer.setText(result.getSinger()+" on "+result.getAlbum());
		// isEmpty covers both null and "", so either one shows the fallback text.
		if (TextUtils.isEmpty(result.getSnippet())) {
			holder.snippet.setText("No lyric for Song");
		} else
			holder.snippet.setText(result.getSnippet());
		// Both branches set all three colors, since a recycled row may still carry red from an
		// earlier selected position.
		if (selectedPosition == i) {
			holder.songName.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.singer.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.snippet.setTextColor(context.getResources().getColor(
					R.color.red));
		} else {
			holder.songName.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.singer.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.snippet.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		String url = result.getThumbnail();
		imageLoader.displayImage(url, holder.thumbnail, true);

		return convertView;
	}

	/**
	 * Caches a row's views on its tag so recycled rows skip the lookups.
	 */
	public static class LyricsViewHolder {
		public TextView songName, singer, snippet;
		public ImageView thumbnail;
	}

	public List<LyricsSearchResult> getLyrics() {
		return lyrics;
	}

	/**
	 * Replaces the list by reference and asks the view to redraw; the constructor calls this too.
	 */
	public void setLyrics(List<LyricsSearchResult> lyrics) {
		this.lyrics = lyrics;
		notifyDataSetChanged();
	}

}
