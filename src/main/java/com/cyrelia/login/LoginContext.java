/*
 * Describes one login attempt: its action, login type, whether the PGS path was already tried, and
 * whether it is a registration. The constructor snapshots the current user, so an attempt started
 * while someone is logged in counts as an account change. An attempt can link to the one before it
 * and inherit its tried flag, and toString prints the whole chain.
 */
package com.cyrelia.login;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

public class LoginContext {

    final LoginAction mLoginAction;

    final LoginType mLoginType;

    boolean mHasTryPgs;

    boolean mIsRegisterAction;

    /**
     * Null when nobody was logged in at construction; isChangeAccount depends only on this.
     */
    final UserInfo mLastUser;

    LoginContext mLastCtx;

    public LoginContext(LoginAction action, LoginType type) {
        mLoginAction = action;
        mLoginType = type;
        mLastUser = UserInfoManager.getInstance().getCurrentUser();
    }

    public LoginAction getLoginAction() {
        return mLoginAction;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public boolean isHasTryPgs() {
        return mHasTryPgs;
    }

    public void setHasTryPgs(boolean hasLoginPgs) {
        mHasTryPgs = hasLoginPgs;
    }

    public boolean isRegisterAction() {
        return mIsRegisterAction;
    }

    public void setRegisterAction(boolean registerAction) {
        mIsRegisterAction = registerAction;
    }

    public LoginContext getLastContext() {
        return mLastCtx;
    }

    public void setLastContext(LoginContext lastCtx) {
        // A follow-up attempt carries on the PGS tried state of the previous one; passing null
        // unlinks but keeps the current flag.
        mLastCtx = lastCtx;
        if (lastCtx != null) {
            mHasTryPgs = lastCtx.mHasTryPgs;
        }
    }

    public boolean isChangeAccount() {
        return mLastUser != null;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("LoginContext: ");
        // An account change outranks the action, so a QUICK attempt made while logged in prints
        // "change".
        if (isChangeAccount()) {
            builder.append("change ");
        } else {
            switch (mLoginAction) {
                case QUICK:
                    builder.append("quick ");
                    break;
                case AUTO_LOGIN:
                    builder.append("auto ");
                    break;
                case LOGIN_OR_REGISTER:
                    if (mIsRegisterAction) {
                        builder.append("register ");
                    } else {
                        builder.append("login ");
                    }
                    break;
                case CHANGE_ACCOUNT:
                    builder.append("change ");
                    break;
                default:
                    builder.append("unknown ");
                    break;
            }
        }
        // mLoginType must be non-null here.
        builder.append(mLoginType.lowerCase());

        if (mHasTryPgs) {
            builder.append("(p)");
        }

        if (mLastCtx != null) {
            builder.append("  =>Last");
            // This recurses down the chain, e.g. "LoginContext: quick x(p)  =>LastLoginContext:
            // auto x".
            builder.append(mLastCtx.toString());
        }

        return builder.toString();
    }

    public enum LoginAction {
        QUICK, AUTO_LOGIN, LOGIN_OR_REGISTER, CHANGE_ACCOUNT
    }
}
