package com.sytarex.musictube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host: on a device the system keeps one registration per receiver object and context, so a receiver registered
 * again gets each broadcast once, for the actions of all its filters; Robolectric delivers once per registerReceiver
 * call. This shadow adds a repeated registration's actions to the first one, as the device does (registered in
 * robolectric.properties).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceContextImpl extends ShadowContextImpl {

    @RealObject
    private Context realContext;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return mergedIntoEarlier(receiver, filter) ? null : super.registerReceiver(receiver, filter);
    }

    /** The same for a registration with export flags (RECEIVER_NOT_EXPORTED on Android 13 and later). */
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return mergedIntoEarlier(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
    }

    private boolean mergedIntoEarlier(BroadcastReceiver receiver, IntentFilter filter) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver == receiver && registered.context == realContext) {
                IntentFilter merged = new IntentFilter(registered.intentFilter);
                for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext(); ) {
                    String action = actions.next();
                    if (!merged.hasAction(action)) {
                        merged.addAction(action);
                    }
                }
                registered.intentFilter = merged;
                return true;
            }
        }
        return false;
    }
}
