/*
 * Shows the comments of the current video in a list and pages more in as the user scrolls to its
 * end. A video-info broadcast clears the list, swaps in a new YouTubeHelper and loads the first
 * page on a worker thread, which hands the list to uiHandler with message 1. Reaching the bottom
 * while the list is idle calls loadMoreComments, which appends on the UI thread through
 * runOnUiThread. videoId is shared with every worker, and a load whose id no longer matches it
 * shows nothing; nextPage and isLoading coordinate paging between scroll callbacks and workers.
 */
package com.sytarex.musictube.viewcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sytarex.musictube.R;
import com.sytarex.musictube.adapter.CommentAdapter;
import com.sytarex.musictube.utilitys.YouTubeHelper;
import com.sytarex.musictube.utilitys.YoutubeComment;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private LinearLayout loadMoreLayout;
	private ListView commentList;
	private List<YoutubeComment> comments;
	private CommentAdapter commentAdapter;
	private YouTubeHelper commentLoader;
	private ProgressBar loadingBar;
	/**
	 * Start argument for the next request, derived from how many comments arrived: a first load of
	 * 20 gives 21, and 20 more loaded from 21 give 41.
	 */
	private int nextPage = 1;
	private AppPreferences settings;
	/**
	 * Volatile because worker threads compare their id with it after the UI thread may have
	 * changed it.
	 */
	volatile String videoId = "";
	
	public BroadcastReceiver videoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.musiaaa.get.info.video".equals(intent
					.getAction())) {
				// Handing the adapter a new empty list clears the old video's comments at once.
				comments = new ArrayList<YoutubeComment>();
				commentAdapter.setComments(comments);
				loadingBar.setVisibility(View.VISIBLE);
				nextPage = 1;
				videoId = intent.getStringExtra("youtubeId");
				// a new helper for each video, so a late load of the last one can't set this one's total
				commentLoader = new YouTubeHelper();
				loadComments(videoId, nextPage);
			}
		}
	};
	/**
	 * True while a load-more thread runs; stops onScrollStateChanged from starting another.
	 */
	boolean isLoading = false;
	private boolean isAtBottom = false;
	/**
	 * Stops initContent and each onResume from registering the receiver twice.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void initContent(View view) {
		settings = new AppPreferences(getActivity());
		commentLoader = new YouTubeHelper();

		loadMoreLayout = (LinearLayout) view.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);
		commentList = (ListView) view.findViewById(R.id.listview_comment);
		commentList.setOnScrollListener(this);
		loadingBar = (ProgressBar) view.findViewById(R.id.pro_loading);
		
		comments = new ArrayList<YoutubeComment>();
		commentAdapter = new CommentAdapter(getActivity(), comments);
		commentList.setAdapter(commentAdapter);
		commentAdapter.notifyDataSetChanged();
		
		registerVideoReceiver();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.com_frag;
	}
	
	public static OptionsFragment newInstance() {
		return new OptionsFragment();
	}
	
	private void registerVideoReceiver() {
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
			intentFilter.addAction("action.musiaaa.get.info.video");
			AppUtils.registerOwnReceiver(getActivity(), videoReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	/**
	 * The flag is cleared only when unregistering succeeds.
	 */
	public void onDestroy() {
		try {
			activity.unregisterReceiver(videoReceiver);
			receiverRegistered = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	public void onResume() {
		super.onResume();
		registerVideoReceiver();
	}
	/**
	 * Fetches one page on a new thread; the result replaces comments as a whole and nextPage
	 * becomes its size plus one.
	 */
	public void loadComments(final String id, final int page) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// a load for a video the user has already left shows nothing
				List<YoutubeComment> loaded = commentLoader.getComments(id, page);
				if (TextUtils.equals(id, videoId)) {
					comments = loaded;
					nextPage = comments.size() + 1;
					postMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Page 1 resets the helper's total first. A request starts only while that total exceeds the
	 * adapter's count, so with a total of 0, or every comment already shown, nothing is loaded.
	 */
	public void loadMoreComments(final String id, final int page) {

		if (page == 1) {
			commentLoader.resetTotalComments();
		}

		if (commentLoader.getTotalComments() > commentAdapter.getCount()) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			isLoading = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<YoutubeComment> moreComments = commentLoader.getComments(id,
							page);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A null page or a page for another video is dropped, but the footer
							// is hidden and isLoading cleared in every case so paging can resume.
							if (moreComments != null && TextUtils.equals(id, videoId)) {
								commentAdapter.addComments(moreComments);
								nextPage = page + moreComments.size();
							}
							loadMoreLayout.setVisibility(View.GONE);
							isLoading = false;
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row; an empty list gives 0 + 0 == 0, which
		// also counts as the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isAtBottom = true;
		} else {
			isAtBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isAtBottom && scrollState == SCROLL_STATE_IDLE && !isLoading) {
			loadMoreComments(videoId, nextPage);
		}
	}
	
	private void updateCommentList(){
		loadingBar.setVisibility(View.GONE);
		try {
			commentAdapter.setComments(comments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * For message 1 hides the spinner; an empty result leaves the adapter as it is.
	 */
	final Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			int messageType = msg.getData().getInt("message1");

			if (messageType == 1) {
				loadingBar.setVisibility(View.GONE);
				if (comments.size() > 0) {
					updateCommentList();
				}
			}
		}
	};
	public void postMessage(int i) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("message1", i);
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}
}
