/*
 * Blocks a repeated click on the same view id within the interval, using static state shared by
 * all callers.
 */
package com.cyrelia.common.util;

import com.sq.sdk.tool.util.SqLogUtil;

public class PreventRepeatedClick {
    private static long mLastClickTime;
    /**
     * The interval is in seconds despite the name. Elapsed time is floored to whole seconds first,
     * so 2999 ms gives 2 and the click is still blocked.
     */
    private static long intervalMillis = 2; //点击间隔时间，单位为秒
    private static String mLastClickViewId;

    public static boolean isFastDoubleClick(String viewId) {
        long time = System.currentTimeMillis();
        long timeD = Math.abs(time - mLastClickTime);
        timeD=timeD / 1000;
        if (timeD <= intervalMillis && mLastClickViewId != null && mLastClickViewId.equals(viewId)) {
            SqLogUtil.e("【防重点】点击间隔时间小于2s，请稍后重试！");
            return true;
        }
        mLastClickTime = time;
        mLastClickViewId = viewId;
        return false;
    }

    public static boolean isFastDoubleClick(int viewId){
        return isFastDoubleClick(String.valueOf(viewId));
    }

    public static void clear(){
        // With the id reset to null, the next click is never blocked.
        mLastClickTime=-1;
        mLastClickViewId=null;
    }
}
