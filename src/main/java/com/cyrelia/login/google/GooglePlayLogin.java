/*
 * Connects Google Sign-In to the ILogin interface. init reads the server client id from resources
 * and builds a client that asks for an ID token, email and account id. Every other method uses
 * that client, so init must run first. login starts the sign-in activity under a fixed request
 * code, and the host must pass activity results to onActivityResult, which parses the returned
 * intent and reports success, cancel or error to the callback stored by the latest login. logout
 * and checkAccessToken report from listeners on the client's asynchronous tasks.
 */
package com.cyrelia.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.ConfigUtil;
import com.cyrelia.common.util.ScaffoldingUtil;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.base.ILogin;

/**
 * googleplay版
 */
public class GooglePlayLogin implements ILogin {

  static final String NAME = "google";

  /**
   * Derived from a fixed string through absHashCode, so every instance uses the same code.
   * onActivityResult handles only results that carry it.
   */
  private static final int REQ_CODE_LOGIN = ScaffoldingUtil.absHashCode("login_code_google");

  /**
   * Set on each login call; onActivityResult reports to it only when it is non-null.
   */
  private LoginCallback mLoginCallback;
  /**
   * Null until init runs, so login, logout and checkAccessToken all need init called first.
   */
  private GoogleSignInClient mGoogleSignInClient;

  @Override
  public void init(Context context) {
    String serverClientId = SqResUtilEx.getStringById(R.string.__sq_gp_server_client_id);
    // init throws when the configured id fails ConfigUtil's check, so no client is built without
    // it.
    if(!ConfigUtil.isValidParameter(serverClientId)) {
      throw new IllegalArgumentException("没有配置谷歌server client id");
    }
    
    // requestIdToken with the server client id is what makes getIdToken return the token that is
    // later passed on as the login token.
    GoogleSignInOptions gso =
        new GoogleSignInOptions
              .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestIdToken(serverClientId)
              .requestEmail()
              .requestId()
              .build();
    mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
  }

  @Override
  public void login(Activity activity, LoginCallback callback) {
    SqLogUtil.d("【Login】google调用登录");
    mLoginCallback = new UILoginCallbackWrapper(callback);
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    // The result returns through the activity's onActivityResult, which the host must forward here
    // with the same request code.
    activity .startActivityForResult( signInIntent, REQ_CODE_LOGIN);
  }

  @Override
  public void logout(LogoutCallback callback) {
    SqLogUtil.d("【Login】google调用退出登录");
    LogoutCallback uiCallback = new UILogoutCallbackWrapper(callback);
    // signOut is asynchronous, so the outcome is reported from the task listeners and not when
    // this method returns.
    Task<Void> task = mGoogleSignInClient.signOut();
    task.addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override public void onSuccess(Void value) {
        SqLogUtil.d("【Login】google退出登录成功");
        uiCallback.onSuccess(NAME);
      }
    });
    task.addOnFailureListener(new OnFailureListener() {
      @Override public void onFailure(Exception e) {
        SqLogUtil.e("【Login】google退出登录失败, " + e.getMessage());
        uiCallback.onError(NAME, e.getMessage());
      }
    });
  }

  @Override
  public void checkAccessToken(AccessTokenCallback callback) {
    SqLogUtil.d("【Login】google检查token");
    AccessTokenCallback uiCallback = new UIAccessTokenCallbackWrapper(callback);
    // silentSignIn tries to restore the account without showing UI. A failure is reported as an
    // invalid token with null id and token, not as an error.
    Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
    task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
      public void onSuccess(GoogleSignInAccount googleSignInAccount) {
        // The account id and the ID token fill the same openId and token slots that a full login
        // reports.
        String id = googleSignInAccount.getId();
        String idToken = googleSignInAccount.getIdToken();
        SqLogUtil.i("【Login】google获取token成功: id=" + id);
        uiCallback.onResult(NAME, true, id, idToken);
      }
    }).addOnFailureListener(new OnFailureListener() {
      public void onFailure(Exception e) {
        SqLogUtil.e("【Login】google获取token失败, " + e.getMessage());
        uiCallback.onResult(NAME, false, null, null);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with other request codes are left alone, since they belong to other flows.
    if (requestCode == REQ_CODE_LOGIN) {
      SqLogUtil.d("【Login】google登录回调, 开始处理回调结果");
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      // A null result becomes an error with the fixed code -3720.
      if (null == result) {
        SqLogUtil.e("【Login】google获取回调结果失败");
        if(mLoginCallback != null) {
          mLoginCallback.onError(NAME, -3720, "获取回调结果失败");
        }
        return;
      }
      if (result.isSuccess()) {
        GoogleSignInAccount acct = result.getSignInAccount();
        String token = null;
        String openId = null;
        // A successful status without an account is still reported as an error, with code -3721.
        if(acct != null) {
          openId = acct.getId();
          token = acct.getIdToken();
          SqLogUtil.i("【Login】google登录结果: id=" + openId);
          if(mLoginCallback != null) {
            mLoginCallback.onSuccess(NAME, openId, token);
          }
        } else {
          SqLogUtil.e("【Login】google登录成功, 但账号信息为空");
          if(mLoginCallback != null) {
            mLoginCallback.onError(NAME, -3721, "账号信息为空");
          }
        }
      } else if (result.getStatus() == Status.RESULT_CANCELED || result.getStatus().getStatusCode() == 12501) {
        // 用户取消了登录
        SqLogUtil.w("【Login】google取消登录[" + result.getStatus() + "]" + result.getStatus().getStatusMessage());
        // Reached when the status is RESULT_CANCELED or its code is 12501; both cases are reported
        // as a user cancel, not as an error.
        if(mLoginCallback != null) {
          mLoginCallback.onCancel(NAME);
        }
      } else {
        // 其它错误
        SqLogUtil.e("【Login】google登录失败[" + result.getStatus() + "]" + result.getStatus().getStatusMessage());
        if(mLoginCallback != null) {
          // When the status message is empty, the numeric code stands in as text, so code 8 with
          // no message gives the message "8".
          String errorMsg  = TextUtils.isEmpty(result.getStatus().getStatusMessage()) ?
              String.valueOf(result.getStatus().getStatusCode()) : result.getStatus().getStatusMessage();
          // Unlike the fixed codes above, this path passes the raw status code on as the error
          // code.
          mLoginCallback.onError(NAME, result.getStatus().getStatusCode(), errorMsg);
        }
      }
    }
  }

  @Override
  public String getName() {
    return NAME;
  }

}
