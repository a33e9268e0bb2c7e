// Stand-in for StartApp's ad SDK (com.startapp.android.publish), which no registry serves.
// Not the real SDK: no ad is ever available, so isReady() is false, loadAd reports failure and showAd shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void init(Context context, String publisherId, String appId) {
    }

    public boolean isReady() {
        return false;
    }

    public void loadAd() {
    }

    public void loadAd(AdEventListener listener) {
        listener.onFailedToReceiveAd(new Ad());
    }

    public void showAd() {
    }
}
