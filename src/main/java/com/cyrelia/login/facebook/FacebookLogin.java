/*
 * Connects the Facebook SDK login flow to the ILogin interface. init must run first: it creates
 * the callback manager and registers one listener with the shared LoginManager. That listener
 * passes success, cancel and error to whichever callback the latest login call stored. login only
 * starts the SDK flow, and its outcome arrives once the host passes activity results through
 * onActivityResult to the callback manager. logout and checkAccessToken answer synchronously from
 * the SDK's state.
 */
package com.cyrelia.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.login.base.ILogin;

import java.util.Collections;

/**
 * FB登录实现类
 */
public class FacebookLogin implements ILogin {

  static final String NAME = "facebook";

  /**
   * Created in init and null until then, so onActivityResult ignores results that arrive before
   * init.
   */
  private CallbackManager mFbCallbackManager;
  /**
   * Replaced on each login call, so the listener registered in init reports only to the most
   * recent caller; before the first login it is null and SDK events are dropped.
   */
  private LoginCallback mLoginCallback;

  @Override
  public void init(Context context) {
    mFbCallbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(
        mFbCallbackManager,
        new FacebookCallback<LoginResult>() {
          @Override public void onSuccess(LoginResult loginResult) {
            SqLogUtil.i("【Login】facebook登录成功");
            // The SDK access token becomes the token, and its user id becomes the openId passed
            // on.
            AccessToken accessToken = loginResult.getAccessToken();
            String token = accessToken.getToken();
            String openId = accessToken.getUserId();
            SqLogUtil.i("【Login】facebook登录结果: id=" + openId);
            // Each listener branch checks for null because the SDK can report before any login has
            // set a callback.
            if(mLoginCallback != null) {
              mLoginCallback.onSuccess(NAME, openId, token);
            }
          }
          
          @Override public void onCancel() {
            SqLogUtil.w("【Login】facebook取消登录");
            if(mLoginCallback != null) {
              mLoginCallback.onCancel(NAME);
            }
          }
          
          @Override public void onError(FacebookException exception) {
            SqLogUtil.e("【Login】facebook登录失败," + exception);
            if(mLoginCallback != null) {
              // Errors are reported with the fixed code -3720 and the exception's message.
              mLoginCallback.onError(NAME, -3720, exception.getMessage());
            }
          }
        });
  }

  @Override
  public void login(Activity activity, LoginCallback callback) {
    SqLogUtil.d("【Login】facebook调用登录");
    mLoginCallback = new UILoginCallbackWrapper(callback);
    // Starts login with an empty permission list; the result comes back through the listener
    // registered in init, not through this call.
    LoginManager.getInstance().logInWithPublishPermissions(
        activity,
        Collections.<String> emptyList());
  }

  @Override
  public void logout(LogoutCallback callback) {
    SqLogUtil.d("【Login】facebook调用退出登录");
    LogoutCallback uiCallback = new UILogoutCallbackWrapper(callback);
    LoginManager.getInstance().logOut();
    SqLogUtil.d("【Login】facebook退出登录成功");
    // Success is reported right after logOut returns, because this path has no failure branch.
    uiCallback.onSuccess(NAME);
  }

  @Override
  public void checkAccessToken(AccessTokenCallback callback) {
    SqLogUtil.d("【Login】facebook检查token");
    AccessTokenCallback uiCallback = new UIAccessTokenCallbackWrapper(callback);
    boolean tokenValid = false;
    String token = null;
    String openId = null;
    AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
    // A missing or expired cached token counts as invalid, and the callback then gets null for
    // both token and id.
    if (currentAccessToken == null || currentAccessToken.isExpired()) {
      // sdk内部 token无效
      SqLogUtil.d("【Login】facebook sdk内部token无效");
    } else {
      // token有效
      tokenValid = true;
      token = currentAccessToken.getToken();
      openId = currentAccessToken.getUserId();
      SqLogUtil.d("【Login】facebook检查缓存, id=" + openId);
    }
    SqLogUtil.d("【Login】facebook检查token, valid=" + tokenValid);
    // Both branches report synchronously through this single call.
    uiCallback.onResult(NAME, tokenValid, openId, token);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that arrive before init are ignored.
    if(mFbCallbackManager != null) {
      mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public String getName() {
    return NAME;
  }
}
