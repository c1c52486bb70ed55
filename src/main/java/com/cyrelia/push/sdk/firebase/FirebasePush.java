/*
 * Push plugin that subscribes the device to a fixed Firebase topic and, after each login, fetches
 * the Firebase token and binds it to the signed-in user through an analytics event and a server
 * request. The nested observer drives setup. On application creation it hooks activity lifecycle
 * callbacks so that each resumed activity is handed to SqFirebaseMessagingService. On SDK init
 * success it calls init. Both listeners are removed before being added, so repeated calls leave
 * one registration each.
 */
package com.cyrelia.push.sdk.firebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.plugin.core.Plugin;
import com.cyrelia.plugin.core.SimplePluginEventObserver;
import com.cyrelia.push.IPush;

import java.util.HashMap;
import java.util.Map;

@Plugin(desc = "Firebase推送", key = FirebasePush.PLUGIN_KEY, observer = FirebasePush.FirebasePushPluginEventObserver.class)
public class FirebasePush implements IPush {

    /**
     * Key under which PluginManager registers this plugin; the observer uses it to fetch the
     * instance back.
     */
    public static final String PLUGIN_KEY = "firebase_push";

    /**
     * Topic joined in init whether or not a user is logged in.
     */
    private static final String TOPIC = "games";

    public static class FirebasePushPluginEventObserver extends SimplePluginEventObserver {

        @Override
        public void onApplicationCreate(Application application) {
            // Only FirebasePush has observeActivity, so another IPush found under this key is left
            // unhooked.
            IPush push = PluginManager.getInstance().getPlugin(IPush.class, PLUGIN_KEY);
            if (push instanceof FirebasePush) {
                ((FirebasePush) push).observeActivity(application);
            }
        }

        @Override
        public void onInitSuccess() {
            IPush push = PluginManager.getInstance().getPlugin(IPush.class, PLUGIN_KEY);
            if (push != null) {
                // Uses the application context, so init does not depend on any activity being
                // alive.
                push.init(SQContextWrapper.getApplicationContext());
            }
        }
    }

    @Override
    public void init(Context context) {
        // Subscribing is asynchronous and its result is only logged; a failure does not stop the
        // listener registration below.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                SqLogUtil.i("【Push】firebase订阅" + TOPIC + "成功");
            } else {
                SqLogUtil.w("【Push】firebase订阅" + TOPIC + "失败");
            }
        });
        // Removing first keeps a single registration of the same listener when init runs more than
        // once.
        UserInfoManager.getInstance().removeUserListener(mUserInfoObserver);
        UserInfoManager.getInstance().addUserListener(mUserInfoObserver);
    }

    private final UserInfoManager.UserListener mUserInfoObserver = new UserInfoManager.UserListener() {
        @Override
        public void onLogin(UserInfo oldUserInfo, UserInfo newUserInfo) {
            SqLogUtil.d("【Push】用户登录, 获取token并上传");
            // A token is fetched on every login, so the binding below is made for whichever user
            // has just signed in.
            getTokenAndPush();
        }
    };

    private void getTokenAndPush() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                SqLogUtil.i("【Push】firebase Token=" + task.getResult());
                pushToken(task.getResult());
            } else {
                SqLogUtil.w("【Push】firebase获取Token失败");
            }
        });
    }

    private void pushToken(String token) {
        // The token arrives asynchronously, so login is checked again here; if the user has logged
        // out by then, nothing is reported or sent.
        if (!UserInfoManager.getInstance().isLogin()) {
            return;
        }
        SqLogUtil.d("【Push】上传firebase token: " + token);
        Map<String, Object> param = new HashMap<>();
        param.put("firebase_token", token);
        EventReporter.getInstance().report("firebase_token_bind", param);
        // Sends the token to the bind endpoint after the analytics event has been reported.
        SqRequest.of(UrlSqPlatform.URL_BIND_FIREBASE_TOKEN)
                .addParam("token", token)
                .post(null);
    }

    private void observeActivity(Application application) {
        if (application == null) {
            SqLogUtil.e("【Push】注册ActivityLifecycleCallbacks失败");
            return;
        }
        // Same remove-then-add pattern as in init, so a repeated application-create event does not
        // register the callbacks twice.
        application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only resume is used: each resumed activity's intent is checked for a notification
            // tap that opened it.
            SqFirebaseMessagingService.notifyActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

}
