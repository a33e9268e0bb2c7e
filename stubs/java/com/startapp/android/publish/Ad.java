// Stand-in for StartApp's ad SDK (com.startapp.android.publish), which no registry serves.
// Not the real SDK: it has no ads; this type is only passed to AdEventListener.
package com.startapp.android.publish;

public class Ad {
}
