/*
 * Wraps the default EventBus; register skips subscribers that are already registered, so repeated
 * calls leave a single registration.
 */
package com.torberel.tvpplayer.thirdparty.eventbus;

import de.greenrobot.event.EventBus;

/**
 * Subscribers receive the DE events in their onEventMainThread methods.
 */
public class EBHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
