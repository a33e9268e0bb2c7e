/*
 * Base activity for screens hosting a YouTube player that handles the player's initialization
 * failure. A user-recoverable failure shows the library's error dialog under request code 1; when
 * a result for that code comes back, initialization is retried on the subclass's provider with the
 * API key from AppPreferences. Any other failure shows a long toast with the error text.
 */
package com.sytarex.musictube.viewcode;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.sytarex.musictube.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.music.net.AppPreferences;

public abstract class YouTubeFixActionbar extends ActionBarActivity implements YouTubePlayer.OnInitializedListener {
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for the recovery request starts a retry, whatever the user chose in the
        // dialog.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getPlayerProvider().initialize(new AppPreferences(getApplicationContext()).getYoutubeApiKey(), this);
        }
    }

    protected abstract YouTubePlayer.Provider getPlayerProvider();
}
