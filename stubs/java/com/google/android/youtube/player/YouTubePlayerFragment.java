// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// Not the real SDK and plays no video: the view is a dark placeholder naming the loaded video id, and a tap on it
// pauses or resumes the video, as the player's own controls do. The player runs a video of fixed length on
// SystemClock.uptimeMillis and sends the state and playback callbacks on the main thread.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    /**
     * Every loaded video runs for this fixed three minutes, whatever its id, while the real player
     * reports each video's own length from getDurationMillis.
     */
    private static final int VIDEO_LENGTH_MILLIS = 180000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private TextView placeholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(getActivity());
        placeholder.setBackgroundColor(Color.BLACK);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.togglePause();
            }
        });
        return placeholder;
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    private final class Player implements YouTubePlayer {
        private YouTubePlayer.PlayerStateChangeListener stateListener;
        private YouTubePlayer.PlaybackEventListener playbackListener;
        private YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;
        private String videoId;
        private int fullscreenFlags;
        private boolean playing;
        private int position;
        private long startedAt;

        private final Runnable starting = new Runnable() {
            @Override
            public void run() {
                // The real player may also send onAdStarted and onError while a video loads; this
                // sequence never does.
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
                start();
                playbackListener.onPlaying();
            }
        };

        private final Runnable ending = new Runnable() {
            @Override
            public void run() {
                playing = false;
                position = VIDEO_LENGTH_MILLIS;
                stateListener.onVideoEnded();
            }
        };

        private void start() {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(ending);
            handler.postDelayed(ending, VIDEO_LENGTH_MILLIS - position);
        }

        private void halt() {
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(starting);
            handler.removeCallbacks(ending);
        }

        private void togglePause() {
            if (playing) {
                pause();
            } else if (videoId != null && position < VIDEO_LENGTH_MILLIS) {
                start();
                playbackListener.onPlaying();
            }
        }

        private void showVideo() {
            if (videoId != null) {
                placeholder.setText(style == YouTubePlayer.PlayerStyle.MINIMAL ? videoId : "YouTube video\n" + videoId);
            }
        }

        @Override
        public void loadVideo(String videoId) {
            halt();
            this.videoId = videoId;
            position = 0;
            showVideo();
            handler.post(starting);
        }

        @Override
        public void pause() {
            halt();
            playbackListener.onPaused();
        }

        @Override
        public void seekToMillis(int millis) {
            position = millis;
            if (playing) {
                start();
            }
            playbackListener.onSeekTo(millis);
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) {
                return position;
            }
            return (int) Math.min(position + SystemClock.uptimeMillis() - startedAt, VIDEO_LENGTH_MILLIS);
        }

        @Override
        public int getDurationMillis() {
            return VIDEO_LENGTH_MILLIS;
        }

        @Override
        public void setPlayerStyle(YouTubePlayer.PlayerStyle style) {
            this.style = style;
            showVideo();
        }

        @Override
        public int getFullscreenControlFlags() {
            return fullscreenFlags;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            fullscreenFlags = flags;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            fullscreenFlags |= flag;
        }

        @Override
        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            // the placeholder never goes fullscreen, so the listener is never called
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
