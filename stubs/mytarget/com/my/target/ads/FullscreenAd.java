/* Stand-in for the myTarget Android SDK: the load, show and state code InterstitialAd and RewardedAd share
 * (not SDK API). A load fills unless the slot id is 0 or less (onNoAd("No Fill")); each show event is posted
 * on the main looper. */
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.CustomParams;

import java.util.function.Consumer;

abstract class FullscreenAd<L> {
    public final int slotId;
    public final Context context;
    public boolean mediationEnabled = true;
    public boolean destroyed;
    public Activity shownIn;
    private L listener;
    private String adSource;
    private final CustomParams customParams = new CustomParams();

    FullscreenAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    /** Reports the load's result to the listener: onLoad when filled, otherwise onNoAd("No Fill"). */
    abstract void loaded(L listener, boolean filled);

    /** Posts the show's events, each with post(event). */
    abstract void played();

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /** Non-null only while a loaded ad waits to be shown. */
    public String getAdSource() {
        return adSource;
    }

    public void load() {
        // Fills without a network request, unlike myTarget; only the slot id decides.
        final boolean filled = slotId > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            adSource = filled ? "slot " + slotId : null;
            if (listener != null) {
                loaded(listener, filled);
            }
        });
    }

    /** Nothing happens when no ad is loaded. */
    public void show(Activity activity) {
        if (adSource == null || destroyed) {
            return;
        }
        adSource = null;
        shownIn = activity;
        played();
    }

    public void destroy() {
        destroyed = true;
        adSource = null;
        listener = null;
    }

    /** Posts the event on the main looper; it reaches the listener there, if one is still set. */
    void post(Consumer<L> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
