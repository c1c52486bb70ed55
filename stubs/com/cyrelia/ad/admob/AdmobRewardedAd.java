package com.cyrelia.ad.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cyrelia.media.ad.IAdvertisement;
import com.cyrelia.plugin.core.Plugin;

/**
 * Stand-in for the rewarded-ad plugin "admob" (an ad network is not rebuilt here). It has one ad
 * unit: init succeeds, load makes an ad ready, and showing a ready ad ends in a reward at once
 * (onSuccess, with the unit id, then the name, as the SDK's callers read them); showing with none
 * loaded is an error. Results arrive on the main thread, as an ad network's do.
 */
@Plugin(key = "admob", desc = "Rewarded ads (stand-in)", clazz = IAdvertisement.class)
public class AdmobRewardedAd implements IAdvertisement {

    public static final String NAME = "admob";
    public static final String AD_UNIT_ID = "standin-rewarded";
    public static final int ERROR_NOT_LOADED = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;

    @Override
    public void init(Activity activity, Callback cb) {
        mHandler.post(() -> cb.onSuccess(AD_UNIT_ID, NAME));
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void loadRewardedAd(Activity activity) {
        mLoaded = true;
    }

    @Override
    public void showRewardedAd(Activity activity, ShowCallback cb) {
        final boolean ready = mLoaded;
        mLoaded = false;
        mHandler.post(() -> {
            if (ready) {
                cb.onSuccess(AD_UNIT_ID, NAME);
            } else {
                cb.onError(NAME, ERROR_NOT_LOADED, "no ad loaded");
            }
        });
    }
}
