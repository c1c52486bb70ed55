/*
 * Shows a countdown banner on the current activity before an automatic login goes ahead, then
 * reports the outcome through a callback. startCountDown runs a three-second timer whose ticks
 * call updateContent, which builds the layout once and refreshes its text with the seconds left
 * and the last logged-in uid. When the timer finishes, onFinish hides the layout and signals the
 * callback, while remove cancels the timer and hides the layout at once without signalling. The
 * timer and layout fields are the shared state, and both are reset to null on teardown so a later
 * start builds them afresh.
 */
package com.privoza.login;

import android.app.Activity;
import android.os.CountDownTimer;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;
import com.privoza.login.ui.widget.AutoLoginLayout;

/**
 * 自动登录提示管理
 */
class AutoLoginViewManager {

    private AutoLoginCountDown mAutoLoginCountDown;
    private AutoLoginViewCallback mCallback;
    private AutoLoginLayout mAutoLoginLayout;

    void startCountDown() {
        // Cancelling any running timer first keeps two countdowns from updating the same layout
        // and from both firing onCountDownFinished.
        if (mAutoLoginCountDown != null) {
            mAutoLoginCountDown.cancel();
        }
        mAutoLoginCountDown = new AutoLoginCountDown(3);
        mAutoLoginCountDown.start();
    }

    /**
     * 移除倒计时页面, 外部调用, 立即移除
     */
    void remove() {
        if (mAutoLoginCountDown != null) {
            // Cancelling also stops onFinish, so a caller that removes the view does not get
            // onCountDownFinished.
            mAutoLoginCountDown.cancel();
            mAutoLoginCountDown = null;
        }

        removeView();
    }

    public void setCallback(AutoLoginViewCallback callback) {
        this.mCallback = callback;
    }

    private void removeView() {
        //销毁
        if (mAutoLoginLayout != null) {
            mAutoLoginLayout.hide();
            // Clearing the field makes the next updateContent build a fresh layout instead of
            // reusing the hidden one.
            mAutoLoginLayout = null;
        }
    }

    private void updateContent(int restCountTime) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e("无效Activity, 无法显示自动登录提示");
            return;
        }

        if (mAutoLoginLayout == null) {
            mAutoLoginLayout = new AutoLoginLayout(activity, SqResUtilEx.getColorById(R.color.sy37_color_bg_black));
            mAutoLoginLayout.setOnChangeListener(() -> {
                if (mCallback != null) {
                    mCallback.onChangeAccountClick();
                }
            });
        }
        UserInfo userInfo = UserInfoManager.getInstance().getLastLoginUser();
        // Used as the displayed account when no last login user is stored.
        String uid = "unknown uid";
        if (userInfo != null) {
            uid = userInfo.uid;
        }
        final String content = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_welcome, restCountTime + "s", uid);

        mAutoLoginLayout.setHasLogin(false);
        mAutoLoginLayout.setContent(content);
        mAutoLoginLayout.show();
    }

    private class AutoLoginCountDown extends CountDownTimer {

        AutoLoginCountDown(int countS) {
            super(countS * 1000L, 1000L);
        }

        @Override
        public void onTick(long restMs) {
            // Rounding rather than truncating absorbs timer lag: 2990 ms left shows as 3 s, not 2
            // s.
            int rest = (int) Math.round(restMs / 1000d);

            updateContent(rest);
        }

        @Override
        public void onFinish() {
            removeView();
            if (mCallback != null) {
                mCallback.onCountDownFinished();
            }

        }
    }

    interface AutoLoginViewCallback {
        void onCountDownFinished();

        void onChangeAccountClick();
    }
}
