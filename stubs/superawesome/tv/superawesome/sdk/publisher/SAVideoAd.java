/* Stand-in for the SuperAwesome Android SDK: static video API; fills on load, no network. */
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public final class SAVideoAd {
    public static SAInterface listener;
    public static boolean testMode;
    public static boolean smallClickButton;
    public static boolean closeButton;
    public static boolean closeButtonWarning;
    public static final Set<Integer> loaded = new HashSet<>();

    private SAVideoAd() {
    }

    public static void setListener(SAInterface value) {
        listener = value;
    }

    public static void enableTestMode() {
        testMode = true;
    }

    /**
     * This and the following options are only stored; no player exists here for them to change,
     * unlike in the SDK.
     */
    public static void enableSmallClickButton() {
        smallClickButton = true;
    }

    public static void enableCloseButton() {
        closeButton = true;
    }

    public static void setCloseButtonWarning(boolean value) {
        closeButtonWarning = value;
    }

    public static boolean hasAdAvailable(int placementId) {
        return loaded.contains(placementId);
    }

    /** An id below 1 ends in adEmpty. */
    public static void load(int placementId, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId < 1) {
                send(placementId, SAEvent.adEmpty);
            } else {
                loaded.add(placementId);
                send(placementId, SAEvent.adLoaded);
            }
        });
    }

    /** adShown, adEnded (the reward), then adClosed; adFailedToShow when nothing is loaded. */
    public static void play(int placementId, Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!loaded.remove(placementId)) {
            main.post(() -> send(placementId, SAEvent.adFailedToShow));
            return;
        }
        // No video plays; adEnded, and with it the reward, is posted at once rather than after
        // playback as in the SDK.
        main.post(() -> send(placementId, SAEvent.adShown));
        main.post(() -> send(placementId, SAEvent.adEnded));
        main.post(() -> send(placementId, SAEvent.adClosed));
    }

    private static void send(int placementId, SAEvent event) {
        if (listener != null) {
            listener.onEvent(placementId, event);
        }
    }
}
