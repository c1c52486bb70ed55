/*
 * Defines the login result callback, with one success and one failure path, and two wrappers that
 * are themselves listeners and so can be nested. UILoginListener hands each call to one wrapped
 * listener on the main thread: it calls directly when already there and otherwise posts the call
 * through ThreadHelper. MergeLoginListener passes one call to several listeners in array order and
 * skips null entries. Wrapping a MergeLoginListener in a UILoginListener runs every target on the
 * UI thread.
 */
package com.privoza.login.base;

import android.os.Looper;

import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;

/*
 * 登录回调
 */
public interface ILoginListener {

  abstract void onSuccess(LoginContext loginContext,UserInfo userInfo,boolean isUsePlatformCustomLoginView);

  abstract void onFail(LoginContext loginContext,LoginType type, SqLoginError e);


  public class UILoginListener implements ILoginListener {
    private final ILoginListener mCallback;

    public UILoginListener(ILoginListener callback) {
      mCallback = callback;
    }

    public static ILoginListener wrap(ILoginListener callback) {
      // Returns an existing UILoginListener unchanged so a listener is never wrapped twice; a null
      // callback still gets a wrapper, whose null check then drops every call.
      return callback instanceof UILoginListener ? callback : new UILoginListener(callback);
    }

    @Override
    public void onSuccess(LoginContext loginContext,UserInfo userInfo,boolean isUsePlatformCustomLoginView) {
      if (mCallback != null) {
        if (isMainThread()) {
          mCallback.onSuccess(loginContext,userInfo,isUsePlatformCustomLoginView);
        } else {

          // Off the main thread the callback runs later, after this method has already returned to
          // the caller.
          ThreadHelper.getInstance().postRunInUiThread(new Runnable() {
            @Override
            public void run() {
              mCallback.onSuccess(loginContext,userInfo,isUsePlatformCustomLoginView);
            }
          });
        }
      }
    }

    @Override
    public void onFail(LoginContext loginContext,final LoginType type, final SqLoginError e) {
      if (mCallback != null) {
        if (isMainThread()) {
          mCallback.onFail(loginContext,type, e);
        } else {
          ThreadHelper.getInstance().postRunInUiThread(new Runnable() {
            @Override
            public void run() {
              mCallback.onFail(loginContext,type, e);
            }
          });
        }
      }
    }

    private boolean isMainThread() {
      // A thread without a Looper has a null myLooper(), so it counts as off the main thread and
      // its calls are posted.
      return Looper.getMainLooper() == Looper.myLooper();
    }
  }


  public class MergeLoginListener implements ILoginListener {

    final ILoginListener[] mListeners;

    public MergeLoginListener(ILoginListener... listener) {
      mListeners = listener;
    }

    @Override
    public void onSuccess(LoginContext loginContext,UserInfo userInfo,boolean isUsePlatformCustomLoginView) {
      if (mListeners != null) {
        // Listeners run one after another on the caller's thread, so an exception thrown by one
        // stops the ones after it.
        for (ILoginListener listener : mListeners) {
          if (listener != null) {
            listener.onSuccess(loginContext,userInfo,isUsePlatformCustomLoginView);
          }
        }
      }
    }

    @Override
    public void onFail(LoginContext loginContext,LoginType type, SqLoginError e) {
      if (mListeners != null) {
        for (ILoginListener listener : mListeners) {
          if (listener != null) {
            listener.onFail(loginContext,type, e);
          }
        }
      }
    }
  }
}
