package com.cyrelia.common.user;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.report.EventReporter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in user, the last user to log in (kept on disk for the next auto login), the user's
 * bound accounts and the game role in play.
 */
public class UserInfoManager {

    private static final String TAG = "【User】";
    private static final String SP_FILE = "sq_prefs_sea";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_LAST_USER = "last_login_user";

    private static final UserInfoManager sInstance = new UserInfoManager();

    private volatile UserInfo mCurrentUser;
    /**
     * While true, the current user lives in memory only; otherwise it is also kept on disk.
     */
    private volatile boolean mRamEnable;
    private volatile int mGuestLimitType;
    private volatile RoleInfoBean mCurrentRoleInfo;
    private final MutableLiveData<RoleInfoBean> mRoleInfoLiveData = new MutableLiveData<>();
    private final Map<LoginType, BindInfo> mBindInfos = new LinkedHashMap<>();
    private final List<UserListener> mListeners = new CopyOnWriteArrayList<>();

    public static UserInfoManager getInstance() {
        return sInstance;
    }

    public UserInfo getCurrentUser() {
        if (mCurrentUser == null && !mRamEnable) {
            mCurrentUser = UserInfo.fromJson(SpUtils.getInstance().getString(SP_FILE, KEY_CURRENT_USER));
        }
        return mCurrentUser;
    }

    public boolean isLogin() {
        return getCurrentUser() != null;
    }

    public void setRamEnable(boolean ramEnable) {
        mRamEnable = ramEnable;
    }

    /**
     * A user has logged in: it becomes the current and the last user, and the listeners hear of
     * it.
     */
    public void setLoginUser(UserInfo userInfo) {
        UserInfo oldUser = mCurrentUser;
        if (oldUser == null || userInfo == null || !oldUser.uid.equals(userInfo.uid)) {
            clearBindType();
        }
        saveUser(userInfo);
        SqLogUtil.i(TAG + "login " + userInfo);
        EventReporter.getInstance().login(userInfo == null ? null : userInfo.uid);
        for (UserListener listener : mListeners) {
            listener.onLogin(oldUser, userInfo);
        }
    }

    /**
     * The same user with new details (a new token or password): saved without telling the
     * listeners.
     */
    public void updateUserInfo(UserInfo userInfo) {
        saveUser(userInfo);
    }

    private void saveUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
        String json = userInfo == null ? null : userInfo.toJsonString();
        if (!mRamEnable) {
            SpUtils.getInstance().putString(SP_FILE, KEY_CURRENT_USER, json);
        }
        SpUtils.getInstance().putString(SP_FILE, KEY_LAST_USER, json);
    }

    public UserInfo getLastLoginUser() {
        return UserInfo.fromJson(SpUtils.getInstance().getString(SP_FILE, KEY_LAST_USER));
    }

    /**
     * The user is cleared, the last user too so that the next login asks again, and only then are
     * the listeners told: a listener that checks isLogin sees the user gone.
     */
    public void logout() {
        UserInfo oldUser = getCurrentUser();
        clearCurrentUser();
        SpUtils.getInstance().putString(SP_FILE, KEY_LAST_USER, null);
        clearBindType();
        SqLogUtil.i(TAG + "logout " + oldUser);
        EventReporter.getInstance().logout();
        for (UserListener listener : mListeners) {
            listener.onLogout(oldUser);
        }
    }

    public void clearCurrentUser() {
        mCurrentUser = null;
        SpUtils.getInstance().putString(SP_FILE, KEY_CURRENT_USER, null);
    }

    public int getGuestLimitType() {
        return mGuestLimitType;
    }

    public void setGuestLimitType(int guestLimitType) {
        mGuestLimitType = guestLimitType;
    }

    public RoleInfoBean getCurrentRoleInfo() {
        return mCurrentRoleInfo;
    }

    /**
     * The role in play; its role and server ids are also kept on disk for the requests that send
     * them.
     */
    public void setCurrentRoleInfo(RoleInfoBean roleInfo) {
        mCurrentRoleInfo = roleInfo;
        if (roleInfo != null) {
            SpUtils.getInstance().putString(SP_FILE, "drid", roleInfo.getRoleId());
            SpUtils.getInstance().putString(SP_FILE, "dsid", roleInfo.getServerId());
        }
        mRoleInfoLiveData.postValue(roleInfo);
    }

    public LiveData<RoleInfoBean> getCurrentRoleInfoLiveData() {
        return mRoleInfoLiveData;
    }

    public void addBindInfo(BindInfo bindInfo) {
        synchronized (mBindInfos) {
            mBindInfos.put(bindInfo.type, bindInfo);
        }
    }

    public void removeBindInfo(LoginType type) {
        synchronized (mBindInfos) {
            mBindInfos.remove(type);
        }
    }

    public void clearBindType() {
        synchronized (mBindInfos) {
            mBindInfos.clear();
        }
    }

    public BindInfo getBindInfo(LoginType type) {
        synchronized (mBindInfos) {
            return mBindInfos.get(type);
        }
    }

    public boolean hasBound(LoginType type) { return getBindInfo(type) != null; }

    public void addUserListener(UserListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeUserListener(UserListener listener) {
        mListeners.remove(listener);
    }

    /**
     * An account bound to the user: its type and its name there.
     */
    public static class BindInfo {
        public final LoginType type;
        public final String name;

        public BindInfo(LoginType type, String name) {
            this.type = type;
            this.name = name;
        }

        @Override
        public String toString() {
            return type + ":" + name;
        }
    }

    /**
     * Hears of logins and logouts; both do nothing unless overridden.
     */
    public static class UserListener {
        public void onLogin(UserInfo oldUser, UserInfo newUser) {
        }

        public void onLogout(UserInfo oldUser) {
        }
    }
}
