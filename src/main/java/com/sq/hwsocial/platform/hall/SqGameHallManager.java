/*
 * Lazily created singleton that chooses a hall implementation in init and forwards home, banner
 * and board requests to it. init reads the hall type number, maps it through HallType, and asks
 * PluginManager for an IHall registered under that type's desc. Until some init call finds a
 * plugin, every start method does nothing, so init must run first.
 */
package com.sq.hwsocial.platform.hall;

import android.app.Activity;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqGameHallBean;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.social.hall.IHall;

public class SqGameHallManager {
    private static final String TAG = "【Hall】";
    private static volatile SqGameHallManager sInstance;

    private IHall mHall = null;

    public static SqGameHallManager getInstance() {
        if (sInstance == null) {
            synchronized (SqGameHallManager.class) {
                if (sInstance == null) {
                    sInstance = new SqGameHallManager();
                }
            }
        }
        return sInstance;
    }

    private SqGameHallManager() {

    }

    public void init(Activity activity) {
        HallType bean = HallType.get(SqGameHallBean.getInstance().getHallType());
        SqLogUtil.d(TAG + "初始化游戏大厅 " + bean);

        // For an unrecognised number the lookup key is the UNKNOWN constant's desc.
        IHall hall = PluginManager.getInstance().getPlugin(IHall.class, bean.desc);
        if(hall == null) {
            SqLogUtil.w(TAG + "不支持游戏大厅类型" + bean);
        } else {
            mHall = hall;
        }

        // A failed lookup leaves any hall from an earlier init in place, and that hall is
        // initialised again with the new activity.
        if(mHall != null) {
            mHall.init(activity);
        }
    }

    public void startHome(Activity activity) {
        if(mHall != null) {
            mHall.startHome(activity);
        }
    }

    public void startBanner(Activity activity) {
        if(mHall != null) {
            mHall.startBanner(activity);
        }
    }

    /**
     * 展示公告
     */
    public void startBoard(Activity activity, int id) {
        SqLogUtil.d(TAG + "展示公告" + ", id=" + id);
        if(mHall != null) {
            mHall.startBoard(activity, id);
        }
    }
}
