/*
 * Shows channel thumbnails in a grid: the list passed to the constructor is held by reference,
 * getCount reports its size, and getView inflates or reuses a grid cell and hands the channel's
 * image URL to an ImageLoader built once per adapter.
 */
package com.sytarex.musictube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.classr.entry.ChartEntity;
import com.sytarex.musictube.utilitys.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	private Context context;
	ImageLoader imageLoader;
	List<ChartEntity> channels = new ArrayList<ChartEntity>();
	LayoutInflater inflater;

	public ChannelAdapter(Context context, List<ChartEntity> channels) {
		this.context = context;
		this.channels = channels;
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_channel, null);
		}
		ChartEntity channel = channels.get(position);
		ImageView img_thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
		imageLoader.displayImage(channel.getImage(), img_thumb );
		return convertView;
	}

}
