/*
 * Handles maintenance of username/password accounts: password change, binding and unbinding a
 * contact with a verification code, resetting a forgotten password, turning a guest or third-party
 * account into a username account, and fetching the bind list. Each public method prepares its
 * input, sends one asynchronous request through SqLoginHttpUtil, and maps the three SqHttpCallback
 * outcomes onto SimpleAccountCallback's onSuccess or onFailed; getBindList instead forwards to the
 * caller's own SqHttpCallback. When a password changes, the current UserInfo is rebuilt with the
 * new token and hash and pushed to the UserInfoManager singleton, and local account history and
 * the stored guest account are refreshed. That singleton and local storage are the state these
 * methods share. Transport failures are reported through BuglessAction and surface as code -1,
 * while server errors pass the server's code through.
 */
package com.privoza.login.self;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tool.logger.SQLog;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.user.GuestAccount;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.PwdHashUtil;
import com.privoza.login.SqLoginHttpUtil;
import com.privoza.login.data.AccountHistoryBean;

/**
 * 提供自营账号，与自营账号有关联的方法：如重置密码，完善信息等
 */
public class SelfAccountManager {

    /**
     * 重置密码
     *
     * @param currentUser 当前用户信息， 可以是{@link UserInfo.SelfUserInfo}，也可以是{@link UserInfo.GuestUserInfo}
     *                    如果用户目前是游客登录，但填写了自营账号，这里的uname和上面的uname不一致
     * @param uname       自营用户名
     * @param oldPwd      自营密码，旧密码
     * @param newPwd      自营新密码
     * @param callback    回调
     */
    public void resetPwd(final UserInfo currentUser, String uname, String oldPwd,
                         String newPwd, final SimpleAccountCallback callback) {
        // Only uname is checked before the request; a null or empty name fails at once, on the
        // caller's thread, with code -1. oldPwd and newPwd are not checked here.
        if (null == uname || uname.isEmpty()) {
            callback.onFailed(-1, "Invalid uname");
            return;
        }

        // The name is lowercased before it salts the hash, so "Alice" and "alice" give the same
        // hashed password. This matches how StandardLoginManager hashes on login and register.
        final String resetUname = uname.toLowerCase();
        // Both hashes must use the same lowercased name, or the server cannot compare the old hash
        // with the hash it stored.
        final String hashedOldPwd = PwdHashUtil.getHashPwd(resetUname, oldPwd);
        final String hashedNewPwd = PwdHashUtil.getHashPwd(resetUname, newPwd);

        SqLoginHttpUtil.resetPwd(hashedOldPwd, hashedNewPwd, new SqHttpCallback<SqLoginHttpUtil.Token>() {

            @Override
            public void onSuccess(SqLoginHttpUtil.Token token) {
                // Stays null if the current user matches no branch, or is a guest whose uname
                // differs. The session is then left as it is, but history and guest storage below
                // are still updated.
                UserInfo newUserInfo = null;
                if(currentUser instanceof UserInfo.SelfUserInfo){
                    // Keeps the old uid and takes the token from the response, so later requests
                    // use the token issued after the change.
                    newUserInfo = new UserInfo.SelfUserInfo(currentUser.uid, token.value, resetUname, hashedNewPwd);
                }else if(currentUser instanceof UserInfo.GuestUserInfo){
                    //当前用户信息是游客，但有可能是找回密码提交的用户信息，这里要校验uname是不是一致的
                    String guestUname = ((UserInfo.GuestUserInfo) currentUser).uname;
                    // Example: guest uname "alice" and resetUname "alice" rebuilds the guest info.
                    // A guest uname of "bob" only logs a warning and keeps the current session.
                    if(resetUname.equals(guestUname)){
                        newUserInfo = new UserInfo.GuestUserInfo(currentUser.uid, token.value,
                                resetUname, hashedNewPwd);
                    }else{
                        SQLog.w("重置密码的游客账号("+guestUname+")和自营账号("+resetUname+")不一致");
                    }
                }else if(currentUser instanceof UserInfo.PgsUserInfo){
                    // A third-party user gets no password hash here. Only the token is replaced,
                    // and bindType, uname and nickname are copied so the rebuilt object keeps its
                    // profile fields.
                    UserInfo.PgsUserInfo userInfo = new UserInfo.PgsUserInfo(currentUser.uid,
                            token.value, ((UserInfo.PgsUserInfo) currentUser).bindType);
                    userInfo.uname = ((UserInfo.PgsUserInfo) currentUser).uname;
                    userInfo.nickname = ((UserInfo.PgsUserInfo) currentUser).nickname;
                    newUserInfo = userInfo;
                }

                if(null != newUserInfo){
                    // Pushes the rebuilt info so later requests carry the new token and hash.
                    UserInfoManager.getInstance().updateUserInfo(newUserInfo);
                }

                //更新自营账号的历史记录
                AccountHistoryBean.update(resetUname, newPwd);
                //如果游客账号和自营账号匹配，则更新游客账号密码
                GuestAccount.updateIfAccountMatch(resetUname, hashedNewPwd);

                // Success is reported only after the local state is updated, so a caller reading
                // UserInfoManager inside onSuccess sees the new token.
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                // The server rejected the change; its code and message reach the caller unchanged.
                callback.onFailed(code, msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                // A transport failure is reported with its exception, then mapped to -1, the same
                // code the invalid-uname check uses.
                BuglessAction.reportCatchException(e, msg, BuglessActionType.RESET_PWD);
                callback.onFailed(-1, msg);
            }
        });
    }

    /**
     * Binds a contact of the given type, passing the typed verification code to the server
     * unchanged. This class does not check the code itself.
     */
    public void safetyBind(int type, String msg, String verifyCode, final SimpleAccountCallback callback) {
        // Built once and used both in the log line and as context in the exception report below.
        final String safetyBind = " bind_type：" + type + ",bind_msg：" + msg + ",verify_code：" + verifyCode;
        SqLogUtil.i("【safetyBind】服务绑定, " + safetyBind);
        SqLoginHttpUtil.safetyBind(type, msg, verifyCode, new SqHttpCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                // The response carries no data; success only forwards to the caller.
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                // The report includes the bind type, message and code string, so failed binds can
                // be told apart.
                BuglessAction.reportCatchException(e, safetyBind, msg, BuglessActionType.SAFETY_BIND);
                callback.onFailed(-1, msg);
            }
        });
    }

    /**
     * Mirrors safetyBind but calls the unbind endpoint. Its failures are reported under the
     * SAFETY_BIND type too, so they are grouped with bind failures.
     */
    public void safetyUnbind(int type, String msg, String verifyCode, final SimpleAccountCallback callback) {
        final String safetyBind = " bind_type：" + type + ",bind_msg：" + msg + ",verify_code：" + verifyCode;
        SqLogUtil.i("【safetyBind】服务解绑, " + safetyBind);
        SqLoginHttpUtil.safetyUnbind(type, msg, verifyCode, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                BuglessAction.reportCatchException(e, safetyBind, msg, BuglessActionType.SAFETY_BIND);
                callback.onFailed(-1, msg);
            }
        });
    }

    /**
     * Forgot-password reset: the user is identified by the bind type, bind message and
     * verification code instead of the old password, so only the new hash is sent.
     */
    public void safetyBindResetPwd(int type, String msg, String verifyCode,
                                   String uname, String pwd, final SimpleAccountCallback callback){
        final String resetUname = uname.toLowerCase();
        final String hashedNewPwd = PwdHashUtil.getHashPwd(resetUname, pwd);
        SqLogUtil.i("【safetyBind】修改密码（忘记密码）: " + resetUname);
        SqLoginHttpUtil.safetyBindResetPwd(type, msg, verifyCode, hashedNewPwd, new SqHttpCallback<SqLoginHttpUtil.Token>() {
            @Override
            public void onSuccess(SqLoginHttpUtil.Token token) {
                // Unlike resetPwd, the current user is read from UserInfoManager when the response
                // arrives, not passed in by the caller.
                UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
                UserInfo newUserInfo = null;
                // The session is rebuilt only when the logged-in username or guest account has the
                // same lowercased name. Example: resetting "alice" while logged in as "bob" leaves
                // the session alone but still updates history and guest storage. Third-party users
                // are never rebuilt here.
                if(userInfo instanceof UserInfo.SelfUserInfo
                        && ((UserInfo.SelfUserInfo) userInfo).uname.equals(resetUname)){
                    SqLogUtil.i("更改密码(忘记密码)，这是已登录的自营账号，更新当前账密");
                    newUserInfo = new UserInfo.SelfUserInfo(userInfo.uid, token.value, resetUname, hashedNewPwd);
                }else if(userInfo instanceof UserInfo.GuestUserInfo
                        && ((UserInfo.GuestUserInfo) userInfo).uname.equals(resetUname)){
                    SqLogUtil.i("更改密码(忘记密码)，这是已登录的游客账号，更新当前账密");
                    newUserInfo = new UserInfo.GuestUserInfo(userInfo.uid, token.value, resetUname, hashedNewPwd);
                }
                if(null != newUserInfo){
                    UserInfoManager.getInstance().updateUserInfo(newUserInfo);
                }

                //更新自营账号的历史记录
                AccountHistoryBean.update(resetUname, pwd);
                //如果游客账号和自营账号匹配，则更新游客账号密码
                GuestAccount.updateIfAccountMatch(resetUname, hashedNewPwd);

                // Reached after history and guest storage are updated, whether or not the session
                // changed.
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                // The report carries the lowercased name so a failed reset can be traced to the
                // account.
                BuglessAction.reportCatchException(e, resetUname, msg, BuglessActionType.FORGET_PWD_RESET);
                callback.onFailed(-1, msg);
            }
        });
    }

    /**
     * 完善信息
     * <p>
     * 游戏中用的用户信息/游客账号登录后可以注册成自营账号（完善信息）
     *
     * @param currentUser 当前用户信息，可以是第三方用户信息 {@link com.cyrelia.common.user.UserInfo.PgsUserInfo} 或者 游客账号
     *                    {@link com.cyrelia.common.user.UserInfo.GuestUserInfo}
     * @param uname       新的自营用户名
     * @param pwd         新的自营密码
     */
    public void completeInfo(final UserInfo currentUser,
                             final String uname, final String pwd,
                             final SimpleAccountCallback callback) {
        // Used only as context in the failure report.
        final String completeInfo = " uname:" + uname;
        SqLogUtil.i("第三方/游客账号完善信息，当前账号: " + currentUser);

        // Lowercased and hashed the same way as login, so the new account can later sign in with
        // any letter case.
        final String lowerUname = uname.toLowerCase();
        final String hashPwd = PwdHashUtil.getHashPwd(lowerUname, pwd);

        SqLoginHttpUtil.completeGuestInfo(lowerUname, hashPwd, new SqHttpCallback<SqLoginHttpUtil.Token>() {
            @Override
            public void onSuccess(SqLoginHttpUtil.Token token) {
                // Records the new STANDARD binding locally without fetching the bind list again.
                // The returned token is not used here.
                UserInfoManager.getInstance().addBindInfo(
                        new UserInfoManager.BindInfo(LoginType.STANDARD, lowerUname));

                // Only a guest has its local guest account overwritten with the new name and hash.
                // A third-party user gets only the history entry below.
                if (currentUser instanceof UserInfo.GuestUserInfo) {
                    //游客账号，更新本地游客账号密码
                    GuestAccount guestAccount = new GuestAccount(lowerUname, hashPwd);
                    guestAccount.save();
                }

                //更新自营账号的历史记录
                AccountHistoryBean.insert(lowerUname, pwd);

                // Called after the binding, guest account and history are updated.
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                BuglessAction.reportCatchException(e, msg, completeInfo, BuglessActionType.COMPLETE_INFO);
                callback.onFailed(-1, msg);
            }
        });
    }

    /**
     * 查询绑定列表
     */
    public void getBindList(final SqHttpCallback<SqLoginHttpUtil.BindListBean> callBack) {
        // Replaces the locally cached binding types with the server's list and then hands the raw
        // response to callBack.
        SQLog.d("【绑定】查询已绑定的第三方关系");

        SqLoginHttpUtil.getBindList(new SqHttpCallback<SqLoginHttpUtil.BindListBean>() {
            @Override
            public void onSuccess(SqLoginHttpUtil.BindListBean data) {
                // A null response or a null list is treated as "no bindings".
                if (null != data && null != data.list) {
                    SQLog.i("【绑定】当前账号绑定信息: " + data.list);

                    // Clears before adding again so the local set matches the server exactly;
                    // bindings from earlier calls do not linger.
                    UserInfoManager.getInstance().clearBindType();

                    for (SqLoginHttpUtil.BindBean bindInfo : data.list) {
                        // A type that LoginType.get does not recognise maps to UNKNOWN and is left
                        // out of the local set. It is still present in the data passed to
                        // callBack.
                        LoginType bindType = LoginType.get(bindInfo.type);
                        if (LoginType.UNKNOWN != bindType) {
                            UserInfoManager.getInstance().addBindInfo(
                                    new UserInfoManager.BindInfo(bindType, bindInfo.nickname));
                        }
                    }
                } else {
                    SQLog.w("【绑定】当前账号无绑定");

                    UserInfoManager.getInstance().clearBindType();
                }

                // callBack may be null, so this call can be used only to refresh the local bind
                // state.
                if (null != callBack) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onSeverError(int state, String msg) {
                // On failure the local bind state is left as it was.
                SqLogUtil.w("【绑定】查询第三方账号绑定列表失败, state=" + state + ", msg=" + msg);

                if (null != callBack) {
                    callBack.onSeverError(state, msg);
                }
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                SqLogUtil.e("查询第三方账号绑定列表异常, code=" + code + ", msg=" + msg);

                if (null != callBack) {
                    callBack.onRequestError(code, msg, e);
                }
            }
        });
    }

    /**
     * Two-outcome result for the methods above: errCode is the server's code, or -1 for an invalid
     * name or a transport failure.
     */
    public interface SimpleAccountCallback {
        void onSuccess();

        void onFailed(int errCode, String msg);
    }
}
