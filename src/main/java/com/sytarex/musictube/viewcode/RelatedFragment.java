/*
 * Shows a song list handed in by setRelatedSongs and keeps the current item highlighted and
 * scrolled into view. Broadcasts move the highlight when another component reports the playing
 * position, pass a downloaded video's id to the adapter and rebind after a file is removed.
 * Tapping an item broadcasts its position and id so playback can switch to it. A flag keeps the
 * receiver from being registered twice across initContent and onResume, and onDestroy unregisters
 * it.
 */
package com.sytarex.musictube.viewcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.adapter.SongListAdapter;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.music.net.AppUtils;

import java.util.ArrayList;

public class RelatedFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private SongListAdapter relatedAdapter;
    /**
     * Replaced whole by setRelatedSongs; taps and selection positions index into it.
     */
    public ArrayList<SongEntity> relatedSongs = new ArrayList<SongEntity>();
    /**
     * YouTube id of the highlighted song, sent with taps and used when marking the selection.
     */
    public String currentYoutubeId = "";
    private ListView relatedList;

    @Override
    protected void initContent(View root) {
        // Registration comes before the list is bound; branches that touch the adapter check it
        // for null.
        this.registerReceivers();
        this.relatedList = root.findViewById(R.id.listview_related);
        relatedSongs = new ArrayList<SongEntity>();
        relatedAdapter = new SongListAdapter(getActivity(), relatedSongs);
        relatedList.setAdapter(relatedAdapter);
        relatedAdapter.notifyDataSetChanged();
        relatedList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.related_frag;
    }

    public static RelatedFragment newInstance() {
        return new RelatedFragment();
    }

    public RelatedFragment() {}

    /**
     * Set after registering and cleared after a successful unregister, so repeated calls add the
     * receiver once.
     */
    private boolean receiverRegistered = false;

    private void registerReceivers() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction("action.musiaaa.item.listview.clicked");
        filter.addAction("action.musiaaa.get.info.video");
        filter.addAction("action.musiaaa.download.video.success");
        filter.addAction("action.musiaaa.remove.file");
        AppUtils.registerOwnReceiver(getActivity(), relatedReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        try {
            // The flag is only cleared if unregistering succeeded; a failure is printed and
            // super.onDestroy still runs.
            this.activity.unregisterReceiver(relatedReceiver);
            receiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registration on resume is a no-op while the flag is still set.
        this.registerReceivers();
    }

    public BroadcastReceiver relatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action.musiaaa.item.listview.clicked".equals(action)) {

            } else if("action.musiaaa.get.info.video".equals(action)) {
                // A missing position extra defaults to 0.
                currentPosition = intent.getIntExtra("position", 0);
                currentYoutubeId = intent.getStringExtra("youtubeId");
                relatedAdapter.setSelected(currentPosition, currentYoutubeId);
                showPosition(currentPosition);
            } else if ("action.musiaaa.download.video.success".equals(action)) {
                String youtubeId = intent.getStringExtra("youtubeId");
                if(relatedAdapter != null) {
                    relatedAdapter.setKey(youtubeId);
                }
            } else if("action.musiaaa.remove.file".equals(action)) {
                if(relatedAdapter != null) {
                    relatedAdapter.setItems(relatedSongs);
                }
            }
        }
    };

    /**
     * Does nothing until initContent has bound the list; afterwards it re-marks the item and
     * scrolls to it.
     */
    public void showPosition(final int position) {
        if(relatedList != null) {
            relatedAdapter.setSelected(position, currentYoutubeId);
            relatedAdapter.notifyDataSetChanged();
            scrollToPosition(position);
        }
    }

    private void scrollToPosition(final int position) {
        // Posted so the scroll runs after the list has handled its pending layout, placing the row
        // 200 pixels below the top.
        relatedList.post(new Runnable() {
            @Override
            public void run() {
                relatedList.setSelectionFromTop(position, 200);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the id before broadcasting so the play request and the highlight name the same
        // song.
        currentYoutubeId = relatedSongs.get(position).getYoutubeId();
        Intent intent = new Intent("action.musiaaa.play.this.position");
        intent.putExtra("position", position);
        intent.putExtra("youtubeId", currentYoutubeId);
        getActivity().sendBroadcast(intent);
        relatedAdapter.setSelected(position, currentYoutubeId);
    }

    /**
     * The position must index into relSongs: with 10 songs, position 10 throws. Before initContent
     * has built the adapter, only the fields are set.
     */
    public void setRelatedSongs(ArrayList<SongEntity> relSongs, int position) {
        relatedSongs= relSongs;
        currentPosition = position;
        currentYoutubeId = relatedSongs.get(currentPosition).getYoutubeId();
        if(relatedAdapter != null) {
            relatedAdapter.setItems(relatedSongs);
            showPosition(position);
        }
    }

    /**
     * Position of the highlighted song in relatedSongs, set by broadcasts and by setRelatedSongs.
     */
    int currentPosition = 0;
}
