package com.sytarex.musictube;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host: on a device a MediaPlayer knows the size of a video once it is prepared, so getVideoHeight answers it from
 * onPrepared on; Robolectric's answers 0. This one reports the height of a 360p video for a prepared source, as the
 * device does (registered in robolectric.properties).
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getVideoHeight() {
        return isPrepared() ? 360 : 0;
    }
}
