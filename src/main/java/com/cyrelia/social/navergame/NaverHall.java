package com.cyrelia.social.navergame;

import android.app.Activity;
import android.util.Log;

import com.cyrelia.plugin.core.Plugin;
import com.cyrelia.social.hall.IHall;
import com.navercorp.nng.android.sdk.NngNdkWrapper;

/**
 * The "naver" game hall: the NNG lounge, started through NngNdkWrapper so that the SDK's events
 * reach the engine. The lounge id and client credentials come from the settings (nng_* strings).
 */
@Plugin(key = "naver", desc = "NNG game lounge")
public class NaverHall implements IHall {

    private static final String TAG = "NaverHall";

    @Override
    public void init(Activity activity) {
        try {
            NngNdkWrapper.initModule(activity,
                    activity.getString(R.string.nng_lounge_id),
                    activity.getString(R.string.nng_client_id),
                    activity.getString(R.string.nng_client_secret));
        } catch (Exception e) {
            Log.e(TAG, "NNG init failed", e);
        }
    }

    @Override
    public void startHome(Activity activity) {
        NngNdkWrapper.startHome(activity);
    }

    /**
     * The notice banner: the downtime notice, when the lounge has one.
     */
    @Override
    public void startBanner(Activity activity) {
        NngNdkWrapper.startSorry(activity);
    }

    @Override
    public void startBoard(Activity activity, int boardId) {
        NngNdkWrapper.startBoard(activity, boardId);
    }
}
