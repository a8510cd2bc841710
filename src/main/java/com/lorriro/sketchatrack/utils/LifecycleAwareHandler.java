/*
 * Posts runnables to the main thread only while the owner's lifecycle is at least STARTED, and
 * drops every pending one when the owner stops. The constructor registers this object as an
 * observer, which is what makes onStop fire. Posts made while stopped are logged and discarded,
 * not queued for later.
 */
package com.lorriro.sketchatrack.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class LifecycleAwareHandler implements DefaultLifecycleObserver {
    private Handler handler;
    private LifecycleOwner lifecycleOwner;

    public LifecycleAwareHandler(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.handler = new Handler(Looper.getMainLooper());
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    public void postDelayed(Runnable runnable, long millisDelay) {
        // STARTED and RESUMED pass this check; CREATED, INITIALIZED and DESTROYED do not.
        if(lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            handler.postDelayed(runnable, millisDelay);
        } else {
            Utils.warn(Utils.LOG_TAG_SPECIAL, "postDelayed, Lifecycle not STARTED");
        }
    }
    public void post(Runnable runnable) {
        if(lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            handler.post(runnable);
        } else {
            Utils.warn(Utils.LOG_TAG_SPECIAL, "post, Lifecycle not STARTED");
        }
    }

    public void removeCallbacksAndMessages(Object obj) {
        handler.removeCallbacksAndMessages(obj);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // A null token removes every pending callback and message on this handler, not only ones
        // posted with a given token.
        handler.removeCallbacksAndMessages(null);
    }
}
