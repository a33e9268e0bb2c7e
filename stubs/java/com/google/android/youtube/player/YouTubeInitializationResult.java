// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// Not the real SDK: only the members this app calls. The stand-in player always initialises, so no failure is reported.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
