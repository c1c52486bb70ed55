/*
 * Lazily creates one shared holder for the push-protocol prompt. Two server flags, need_show and
 * default_selected, come in through parse. The user's own choice and whether they clicked are
 * recorded separately by setters. isSelected prefers a recorded user choice and otherwise falls
 * back to the server default.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

/**
 * Description:推送协议
 */
public class SqPushProtocolBean {
    private boolean mNeedShow = false;

    private boolean mIsDefaultSelected = false;

    // 用户选择的状态，为空表示用户未选择
    private Boolean mUserSelected;

    // 用户是否主动操作过
    private boolean mUserClicked;

    public static SqPushProtocolBean getInstance() {
        if (sInstance == null) {
            synchronized (SqPushProtocolBean.class) {
                if (sInstance == null) {
                    sInstance = new SqPushProtocolBean();
                }
            }
        }
        return sInstance;
    }

    private static volatile SqPushProtocolBean sInstance;

    private SqPushProtocolBean() {
    }


    public boolean needShow() {
        return mNeedShow;
    }

    public boolean isDefaultSelected() {
        return mIsDefaultSelected;
    }

    /**
     * A missing game_push_protocol_config keeps both flags. A present one without a key resets
     * that flag to false.
     */
    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }
        final JSONObject pushProtocolConfig = data.optJSONObject("game_push_protocol_config");
        if(pushProtocolConfig != null){
            mNeedShow = pushProtocolConfig.optBoolean("need_show", false);
            mIsDefaultSelected = pushProtocolConfig.optBoolean("default_selected", false);
        }
    }

    public void setUserSelected(boolean userSelected){
        this.mUserSelected = userSelected;
    }


    public boolean hasUserClicked() {
        return mUserClicked;
    }

    public void setUserClicked(boolean userClicked) {
        this.mUserClicked = userClicked;
    }

    public boolean isSelected(){
        return mUserSelected != null ? mUserSelected : isDefaultSelected();
    }
}
