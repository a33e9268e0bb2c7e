// Stand-in for StartApp's ad SDK (com.startapp.android.publish), which no registry serves.
// Not the real SDK: StartAppAd only ever reports onFailedToReceiveAd.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
