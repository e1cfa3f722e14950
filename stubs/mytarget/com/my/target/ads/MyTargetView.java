/* Stand-in for the myTarget Android SDK: the banner view (an empty FrameLayout sized to its AdSize).
 * A load fills unless the slot id is 0 or less, which ends in onNoAd("No Fill"). */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.target.common.CustomParams;

public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {

        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    /** Banner size in dp. */
    public static final class AdSize {

        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);

        public final int width;
        public final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static AdSize getAdSizeForCurrentOrientation(int widthDp, Context context) {
            return new AdSize(widthDp, widthDp >= 728 ? 90 : 50);
        }
    }

    public boolean refreshAd = true;
    public boolean mediationEnabled = true;
    public boolean loaded;
    public boolean destroyed;
    public MyTargetViewListener listener;
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private final CustomParams customParams = new CustomParams();

    public MyTargetView(Context context) {
        super(context);
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Sizes the view to the given dp size, in pixels. */
    public void setAdSize(AdSize size) {
        adSize = size;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(size.width * density), Math.round(size.height * density)));
    }

    /**
     * Only stored; nothing rotates the banner here, while the SDK reloads it periodically when
     * refresh is on.
     */
    public void setRefreshAd(boolean refresh) {
        refreshAd = refresh;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void load() {
        // Fill depends only on a positive slot id, with no network request, and no banner is
        // rendered into the view, unlike the SDK.
        final boolean filled = slotId > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = filled;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onLoad(this);
            } else {
                listener.onNoAd("No Fill", this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onShow(this);
        }
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
