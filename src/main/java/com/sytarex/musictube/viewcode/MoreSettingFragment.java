/*
 * Builds a settings screen with a menu of rows (favorites, history, store links, share, help,
 * about and an optional web row) and a detail panel that lists stored favorites or history in a
 * grid. Tapping favorites or history opens the panel and reads the list on a background thread. It
 * then hands off through messageHandler, which binds a SongAdapter or HistoryAdapter to the grid.
 * currentList, listType and detailOpen are shared by that loader, the click handlers, the
 * item-click broadcast and actionReceiver, which reloads lists and counts when bookmark, history
 * or file broadcasts arrive. The receiver is registered in initContent and unregistered in
 * onDestroy, and the grid's column count follows the screen orientation.
 */
package com.sytarex.musictube.viewcode;

import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.adapter.SongAdapter;
import com.sytarex.musictube.adapter.HistoryAdapter;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoServices;
import com.sytarex.musictube.db.VideoCountryDao;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.util.ArrayList;

/**
 * One listener serves every menu row and the panel's back and remove-all buttons, dispatching on
 * view id, and also handles taps on grid items.
 */
public class MoreSettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout favoriteLayout, historyLayout, moreAppLayout, rateAppLayout, helpLayout, aboutLayout,
            shareAppLayout, webLayout;
    private AppPreferences appConfig;
    private FavoriteVideoServices songDao;
    private VideoCountryDao videoCountryDao;
    private GridView gridDetails;
    private ProgressBar progressBar;
    private RelativeLayout playlistLayout;
    private Button backButton, removeAllButton;
    private TextView emptyText;
    /**
     * Stays empty if the package lookup in initContent fails, so the About dialog then shows a
     * blank version.
     */
    String versionName = "";
    private TextView favoriteCount, historyCount;
    /**
     * Base grid column count read from resources; updateColumns adds one in landscape.
     */
    private int columnCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_more_setting;
    }

    public static MoreSettingFragment newInstance() {
        return new MoreSettingFragment();
    }

    /**
     * Order matters here: the DAO must exist before the lists are read, and bindViews must run
     * before updateColumns because that method uses gridDetails.
     */
    @Override
    protected void initContent(View root) {
        appConfig = new AppPreferences(activity);
        songDao = new FavoriteVideoServices(getActivity());
        videoCountryDao = new VideoCountryDao(DatabaseManager.getDatabase(getActivity()));
        historyList = new ArrayList<>();
        favoriteList = new ArrayList<>();

        historyList = songDao.getHistory();
        favoriteList = songDao.getBookmarks();

        favoriteLayout = (LinearLayout) root.findViewById(R.id.layout_favorite);
        historyLayout = (LinearLayout) root.findViewById(R.id.layout_history);
        moreAppLayout = (LinearLayout) root.findViewById(R.id.layout_moreapp);
        rateAppLayout = (LinearLayout) root.findViewById(R.id.layout_rate_app);
        helpLayout = (LinearLayout) root.findViewById(R.id.layout_help);
        aboutLayout = (LinearLayout) root.findViewById(R.id.layout_about);
        shareAppLayout = (LinearLayout) root.findViewById(R.id.layout_share_app);
        webLayout = (LinearLayout) root.findViewById(R.id.layout_web);
        bindViews(root);
        Resources res = getActivity().getResources();

        columnCount = res.getInteger(R.integer.number_gridview);

        favoriteLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        webLayout.setOnClickListener(this);
        // The web row is shown only when the stored parser setting is non-zero.
        if(appConfig.getParserGD()==0){
            webLayout.setVisibility(View.GONE);
        }else{
            webLayout.setVisibility(View.VISIBLE);
        }
        favoriteCount = (TextView) root.findViewById(R.id.tv_count_favorite);
        historyCount = (TextView) root.findViewById(R.id.tv_count_history);

        // Counts come from the lists read above; later changes reach them only through
        // actionReceiver.
        favoriteCount.setText("" + favoriteList.size());
        historyCount.setText("" + historyList.size());

        // Registered once per initContent and paired with the unregister in onDestroy.
        registerReceivers();
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        updateColumns();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_moreapp:
                openDeveloperPage();
                break;
            case R.id.layout_rate_app:
                openRateApp();
                break;
            case R.id.layout_share_app:
                shareApp();
                break;
            case R.id.layout_web:
                showWebOptions();
                break;
            case R.id.layout_help:
                showHelp();
                break;
            case R.id.layout_about:
                showAbout();
                break;
            case R.id.layout_favorite:
                loadList(1);
                // Clears the selected highlight that actionReceiver sets whenever favorites exist,
                // so opening the list resets it.
                favoriteLayout.setSelected(false);
                break;
            case R.id.layout_history:
                loadList(2);
                break;
            case R.id.back_playlist:
                hideDetails();
                break;
            case R.id.bt_remove_all:
                // Remove-all acts on whichever list the panel shows; with listType -1 (panel
                // closed) it does nothing.
                if (listType == 1) removeAllFavorites();
                else if (listType == 2) clearHistory();
                break;

            default:
                break;
        }
    }

    private void openDeveloperPage() {
        getActivity().startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/developer?id=" + appConfig.getDevAccount())));
    }

    private void openRateApp() {
        getActivity().startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=" + appConfig.getLikePackageName())));
    }

    private void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        shareIntent.setType("text/plain");
        getActivity().startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
    }

    private void showHelp() {
        showHelpDialog();
    }

    private void showAbout() {
        showAboutDialog();

    }

    /**
     * Builds the dialog on the UI thread; any exception while building or showing it is swallowed,
     * so the dialog may simply not appear.
     */
    public void showHelpDialog() {

        getActivity().runOnUiThread(new Runnable() {

            public void run() {

                try {
                    Builder alertDialog = new Builder(getActivity());
                    alertDialog.setTitle("Help");
                    alertDialog.setMessage(getActivity().getString(R.string.text_help));
                    alertDialog.setNeutralButton(getActivity().getString(R.string.cancel), null);
                    // The positive button opens a chooser for a mailto intent whose subject is
                    // "Feedback " followed by the app name.
                    alertDialog.setPositiveButton(getActivity().getString(R.string.send_email),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                                            "feedback@example.com", null));
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + getActivity().getString(R.string.app_name));
                                    startActivity(Intent.createChooser(intent, "Send email..."));
                                }
                            });
                    alertDialog.create().show();
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Inflates the about layout and fills it with the app name and versionName from initContent.
     */
    private void showAboutDialog() {
        Builder builder = new Builder(activity);
        builder.setTitle("About");
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_about, null);
        builder.setView(dialogView);
        TextView appName = (TextView) dialogView.findViewById(R.id.tv_name);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
        appName.setText(getActivity().getString(R.string.app_name));
        content.setText("Version app : " + versionName + "\n" + "Design by : " + "Example Studio");
        builder.setNegativeButton("OK", null);
        builder.create().show();

    }

    /**
     * All actions go into one filter, so a single receiver instance handles every update.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction("action.musiaaa.remove.bookmark");
        filter.addAction("action.musiaaa.add.bookmark");
        filter.addAction("action.musiaaa.scroll.page");
        filter.addAction("action.musiaaa.refresh.history");
        filter.addAction("action.musiaaa.download.video.success");
        filter.addAction("action.musiaaa.remove.file");
        AppUtils.registerOwnReceiver(getActivity(), actionReceiver, filter);
    }

    /**
     * Keeps counts and the open panel in step with changes made elsewhere; each branch reloads
     * from the DAO rather than editing lists in place.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.musiaaa.remove.bookmark".equals(action) || "action.musiaaa.add.bookmark".equals(action)) {
                favoriteList = songDao.getBookmarks();
                // currentList is repointed so that onItemClick indexes the same list the adapter
                // now shows.
                if (listType == 1) currentList = favoriteList;
                favoriteCount.setText("" + favoriteList.size());
                // Highlights the favorite row whenever at least one bookmark exists.
                if (favoriteList.size() > 0) favoriteLayout.setSelected(true);
                else favoriteLayout.setSelected(false);
                // The adapter is refilled only while the favorites panel is open; otherwise only
                // the count and highlight change.
                if (detailOpen && listType == 1) {
                    if (favoriteAdapter != null) {
                        favoriteAdapter.setSongs(favoriteList);
                        if (favoriteList.size() > 0) {
                            emptyText.setText("");
                        } else {
                            emptyText.setText("No video favorite");
                        }
                    }
                }
            } else if ("action.musiaaa.download.video.success".equals(action)) {
                // The id is passed to both adapters while the grid is visible, whichever list is
                // open.
                String youtubeId = intent.getStringExtra("youtubeId");
                if (gridDetails.getVisibility() == View.VISIBLE) {
                    if (favoriteAdapter != null) favoriteAdapter.setKeyword(youtubeId);
                    if (historyAdapter != null) historyAdapter.setQuery(youtubeId);
                }
            } else if ("action.musiaaa.remove.file".equals(action)) {
                if (gridDetails.getVisibility() == View.VISIBLE) {
                    // Only the open list's adapter is refilled: the other one may still be bound
                    // to the grid under an empty list's "No data".
                    if (favoriteAdapter != null) {
                        favoriteList = songDao.getBookmarks();
                        if (listType == 1) {
                            currentList = favoriteList;
                            favoriteAdapter.setSongs(favoriteList);
                        }
                    }
                    if (historyAdapter != null) {
                        historyList = songDao.getHistory();
                        if (listType == 2) {
                            currentList = historyList;
                            historyAdapter.setSongs(historyList);
                        }
                    }
                }
            } else if ("action.musiaaa.refresh.history".equals(action)) {
                // History is always reloaded and recounted; the panel and currentList are updated
                // only if history is the list being shown.
                historyList = songDao.getHistory();
                if (listType == 2) currentList = historyList;
                historyCount.setText("" + historyList.size());
                if (detailOpen && listType == 2) {
                    if (historyAdapter != null) {
                        historyAdapter.setSongs(historyList);
                        if (historyList.size() > 0) {
                            emptyText.setText("");
                        } else {
                            emptyText.setText("No video history");
                        }
                    }

                }

            }
        }
    };

    /**
     * A failure to unregister is only logged, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private ArrayList<SongEntity> historyList, favoriteList;

    /**
     * Looks up the panel views, hides the panel and spinner, and routes back and remove-all clicks
     * to onClick and grid taps to onItemClick.
     */
    private void bindViews(View rootView) {
        playlistLayout = (RelativeLayout) rootView.findViewById(R.id.layout_details_playlist);
        playlistLayout.setVisibility(View.GONE);
        backButton = (Button) rootView.findViewById(R.id.back_playlist);
        backButton.setOnClickListener(this);
        removeAllButton = (Button) rootView.findViewById(R.id.bt_remove_all);
        removeAllButton.setOnClickListener(this);
        gridDetails = (GridView) rootView.findViewById(R.id.gridview_details);
        gridDetails.setFastScrollEnabled(true);
        gridDetails.setOnItemClickListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.tv_nodata_details);
        emptyText.setText("");
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_details);
        progressBar.setVisibility(View.GONE);
    }

    private ArrayList<SongEntity> currentList = new ArrayList<SongEntity>();
    private SongAdapter favoriteAdapter;
    private HistoryAdapter historyAdapter;

    /**
     * True while the panel is shown; actionReceiver refreshes the panel's adapter only when this
     * is set.
     */
    public boolean detailOpen = false;

    public void setDetailOpen(boolean detailOpen) {
        this.detailOpen = detailOpen;
    }

    /**
     * Opens the panel with the spinner running; showLoadedList later hides the spinner.
     */
    public void showDetails() {
        setDetailOpen(true);
        playlistLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setText("");
    }

    /**
     * Binds a fresh adapter over a new empty list so the grid holds no stale rows. It then sets
     * listType to -1, which stops remove-all and the receiver from acting on the closed panel.
     */
    public void hideDetails() {
        playlistLayout.setVisibility(View.GONE);
        currentList = new ArrayList<>();
        if (listType == 1) {
            favoriteAdapter = new SongAdapter(getActivity(), currentList);
            gridDetails.setAdapter(favoriteAdapter);
            favoriteAdapter.notifyDataSetChanged();
        } else if (listType == 2) {
            historyAdapter = new HistoryAdapter(getActivity(), currentList);
            gridDetails.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();
        }
        setDetailOpen(false);
        listType = -1;
    }

    /**
     * Created with the looper of the thread that builds the fragment, so handleMessage runs there
     * and not on the loader thread.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int message1 = data.getInt("message1");
            // Only message type 1 is acted on; loadList always sends 1.
            if (message1 == 1) {
                showLoadedList();
            }
        }
    };

    /**
     * Lets the loader thread in loadList reach the handler's thread, where the views can be
     * touched.
     */
    public void notifyHandler(int messageType) {
        // create the message object
        Message msg = new Message();
        // create a bundle object
        Bundle data = new Bundle();
        data.putInt("message1", messageType);
        msg.setData(data);
        // send message to the handler
        messageHandler.sendMessage(msg);

    }

    /**
     * -1 means no list is shown, 1 means favorites and 2 means history; loadList sets it, and
     * hideDetails resets it.
     */
    private int listType = -1;

    /**
     * showDetails runs first on the calling thread. The DAO read then runs on a new thread, which
     * sets currentList and listType before posting message 1 to the handler.
     */
    private void loadList(final int type) {
        showDetails();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (type == 1) {
                    currentList = songDao.getBookmarks();
                    listType = 1;
                } else if (type == 2) {
                    currentList = songDao.getHistory();
                    listType = 2;
                }
                notifyHandler(1);
            }
        }).start();
    }

    /**
     * With an empty list no new adapter is bound, so the grid keeps whatever adapter it had and
     * only "No data" is shown.
     */
    private void showLoadedList() {
        progressBar.setVisibility(View.GONE);
        setDetailOpen(true);
        if (currentList.size() > 0) {
            if (listType == 1) {
                favoriteAdapter = new SongAdapter(getActivity(), currentList);
                gridDetails.setAdapter(favoriteAdapter);
                favoriteAdapter.notifyDataSetChanged();
            } else if (listType == 2) {
                historyAdapter = new HistoryAdapter(getActivity(), currentList);
                gridDetails.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
            }
            emptyText.setText("");
        } else {
            emptyText.setText("No data");
        }
    }

    /**
     * position indexes currentList, the list the bound adapter was built from. The broadcast
     * carries the whole list, the position and that item's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
        intent.putParcelableArrayListExtra("ListPlay", currentList);
        intent.putExtra("position", position);
        intent.putExtra("movieId", currentList.get(position).getId());
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sets position 0 on each item of favoriteList and writes it back. It then broadcasts
     * remove.bookmark, whose handler in actionReceiver reloads bookmarks, the count and the open
     * panel.
     */
    private void removeAllFavorites() {
        for (SongEntity item : favoriteList) {
            item.setPosition(0);
            songDao.updateBookmark(item);
        }
        getActivity().sendBroadcast(new Intent("action.musiaaa.remove.bookmark"));
        appConfig.setCountBookmark(1);
    }

    /**
     * Sets rank 0 on each item of historyList and writes it back through addHistory. It then
     * broadcasts refresh.history, which actionReceiver handles by reloading history and its count.
     */
    private void clearHistory() {
        // clear history
        for (SongEntity item : historyList) {
            item.setRank(0);
            songDao.addHistory(item);
        }
        getActivity().sendBroadcast(new Intent("action.musiaaa.refresh.history"));
        appConfig.setCountHistory(1);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumns();
    }

    /**
     * Landscape gets one extra column; for example, a resource value of 2 gives 2 columns in
     * portrait and 3 in landscape.
     */
    private void updateColumns() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridDetails.setNumColumns(columnCount + 1);
        } else {
            gridDetails.setNumColumns(columnCount);
        }
    }

    /**
     * Item 0 shares the store link and item 1 opens it in a browser. Item 2 (Cancel) matches no
     * case and only dismisses the dialog.
     */
    public void showWebOptions() {
        final CharSequence[] items = {"Share Link", "Open to Download App", "Cancel"};
        // Creating and Building the Dialog

        Builder builder = new Builder(getActivity());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        shareStoreLink();
                        break;
                    case 1:
                        Uri uri = Uri.parse("http://apps.example/downloads/store");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(browserIntent);
                        break;
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends the same link that item 1 of showWebOptions opens, as plain text through a chooser.
     */
    private void shareStoreLink() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://apps.example/downloads/store");
        shareIntent.setType("text/plain");
        getActivity().startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
    }

}
