/* Stand-in for the SuperAwesome Android SDK: banner view; the caller sets its layout size. */
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class SABannerAd extends FrameLayout {
    public SAInterface listener;
    public boolean testMode;
    public boolean colorTransparent;
    public int placementId;
    public boolean loaded;
    public boolean playing;

    public SABannerAd(Context context) {
        super(context);
    }

    public void setListener(SAInterface value) {
        listener = value;
    }

    public void setTestMode(boolean value) {
        testMode = value;
    }

    public void setColorTransparent() {
        colorTransparent = true;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** An id below 1 ends in adEmpty. */
    public void load(int placementId) {
        this.placementId = placementId;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = placementId >= 1;
            send(loaded ? SAEvent.adLoaded : SAEvent.adEmpty);
        });
    }

    public boolean hasAdAvailable() {
        return loaded;
    }

    /** Reports adShown, or adFailedToShow when nothing is loaded. */
    public void play(Context context) {
        final boolean ok = loaded;
        playing = ok;
        // Only the event is posted; nothing is drawn in the view, unlike the SDK, which renders
        // the banner creative.
        new Handler(Looper.getMainLooper()).post(() -> send(ok ? SAEvent.adShown : SAEvent.adFailedToShow));
    }

    public void close() {
        loaded = false;
        playing = false;
        listener = null;
    }

    private void send(SAEvent event) {
        if (listener != null) {
            listener.onEvent(placementId, event);
        }
    }
}
