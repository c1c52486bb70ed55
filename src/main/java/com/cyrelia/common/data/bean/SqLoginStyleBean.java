/*
 * Keeps the login types in a static field shared by every instance. When nothing or an empty list
 * has been stored, it falls back to a fixed default of four types in a set order. isEnable and
 * toString both read through that fallback.
 */
package com.cyrelia.common.data.bean;

import androidx.annotation.NonNull;

import com.cyrelia.common.base.LoginType;

import java.util.ArrayList;
import java.util.List;

public class SqLoginStyleBean {

    /**
     * The field is static, so setLoginTypeList called on any instance changes what every caller
     * sees.
     */
    private static List<LoginType> mLoginTypeList;

    private static final List<LoginType> DEFAULT_LOGIN_TYPE = new ArrayList<LoginType>();

    /**
     * 账号系统是否更新
     */
    public boolean mEnable = false;

    /**
     * 是否显示关联登录
     */
    public int mFeature = FEATURE_LINKAGE_LOGIN;

    /**
     * 关联登录
     */
    private static final int FEATURE_LINKAGE_LOGIN = 2;

    static {
        //初始化默认支持的登录类型，注意 TP的顺序
        DEFAULT_LOGIN_TYPE.add(LoginType.STANDARD);
        DEFAULT_LOGIN_TYPE.add(LoginType.GOOGLE);
        DEFAULT_LOGIN_TYPE.add(LoginType.FACEBOOK);
        DEFAULT_LOGIN_TYPE.add(LoginType.GUEST);
    }

    public void setLoginTypeList(List<LoginType> loginTypeList) {
        if (loginTypeList != null) {
            // The list is copied, so later changes to the caller's list do not leak in; null keeps
            // the current value.
            mLoginTypeList = new ArrayList<>(loginTypeList);
        }
    }

    public static List<LoginType> getLoginTypeList() {
        // An empty stored list counts as unset and brings the defaults back, e.g. after storing []
        // isEnable(GUEST) is true.
        return (mLoginTypeList == null || mLoginTypeList.isEmpty()) ? DEFAULT_LOGIN_TYPE : mLoginTypeList;
    }

    public static boolean isEnable(LoginType loginType) {
        return getLoginTypeList().contains(loginType);
    }

    @NonNull
    @Override
    public String toString() {
        return getLoginTypeList().toString();
    }
}
