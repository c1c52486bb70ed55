/*
 * Singleton that turns the before_login and after_login arrays of a config object into two lists
 * of PopupBean announcements. Each non-null parse replaces both lists with new ones. Before the
 * first such parse, both getters return null.
 */
package com.cyrelia.common.data.bean;

import android.text.TextUtils;

import com.cyrelia.popup.PopupHttpHelper.PopupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqAnnouncementBean {
    private static volatile SqAnnouncementBean sInstance;

    private List<PopupBean> mBeforeLogin;
    private List<PopupBean> mAfterLogin;

    public static SqAnnouncementBean getInstance() {
        if (sInstance == null) {
            synchronized (SqAnnouncementBean.class) {
                if (sInstance == null) {
                    sInstance = new SqAnnouncementBean();
                }
            }
        }
        return sInstance;
    }

    private SqAnnouncementBean() {
    }

    public void parse(JSONObject object) {
        if (object != null) {
            // Both lists are rebuilt even when an array is missing, so a missing key yields an
            // empty list rather than the old entries.
            mBeforeLogin = new ArrayList<>();
            parseAnnouncement(mBeforeLogin, object.optJSONArray("before_login"));

            mAfterLogin = new ArrayList<>();
            parseAnnouncement(mAfterLogin, object.optJSONArray("after_login"));
        }
    }

    public List<PopupBean> getBeforeLogin() {
        return mBeforeLogin;
    }

    public List<PopupBean> getAfterLogin() {
        return mAfterLogin;
    }

    private void parseAnnouncement(List<PopupBean> list, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            final JSONObject object = array.optJSONObject(i);
            if (object != null) {
                // optString gives "" for missing keys, so items without a title or desc are
                // dropped by the check below.
                final String title = object.optString("title");
                final String content = object.optString("desc");
                final int opt_type = object.optInt("opt_type");
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    // opt_type 2 makes the fourth argument false; any other value, including a
                    // missing key read as 0, makes it true. The first argument is always 2 and the
                    // last always false.
                    final PopupBean bean = new PopupBean(2, title, content, opt_type != 2, false);
                    list.add(bean);
                }
            }
        }
    }
}
