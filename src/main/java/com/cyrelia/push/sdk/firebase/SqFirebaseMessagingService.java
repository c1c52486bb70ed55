/*
 * Receives Firebase messages, reports each one, and turns its notification part into a system
 * notification on one fixed channel and ID. Tapping the notification either opens a browser or app
 * link taken from the data fields, or relaunches the app with the RemoteMessage attached.
 * notifyActivityResume, called from FirebasePush's lifecycle hook, later reads that extra, or the
 * extras the system adds for background delivery, and runs the webview or browser action. The
 * events fcm_receive, fcm_display, fcm_display_fail and fcm_open trace each message through these
 * steps.
 */
package com.cyrelia.push.sdk.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.DownloadUtil;
import com.cyrelia.popup.PopupHttpHelper;
import com.cyrelia.popup.SqPopupManager;

import java.util.HashMap;
import java.util.Map;

public class SqFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "【Push】";

    /**
     * Resource names looked up at run time in the host package; getIcon and getColor have
     * fallbacks when the lookup throws.
     */
    private static final String DEFAULT_COLOR_NAME = "sy37_default_notification_color";
    private static final String DEFAULT_ICON_NAME = "sy37_default_notification_icon";

    private static final String CHANNEL_ID = "sq_default_channel";
    /**
     * Every notification uses this one ID, so a new message replaces the one still shown.
     */
    private static final int NOTIFICATION_ID_GAMES = 3701;

    /**
     * Extra key under which the foreground path stores the whole RemoteMessage in the launch
     * intent, for notifyActivityResume to find.
     */
    private static final String INTENT_KEY_REMOTE_MSG = "fcm_remote_message";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SQLog.m(TAG).i("firebase推送" + message.getMessageId());
        if (message.getData().size() > 0) {
            SQLog.m(TAG).d("firebase数据: " + message.getData());
        }
        // Reported before any display checks, so received messages are counted even when nothing
        // is shown.
        EventReporter.getInstance().report("fcm_receive", buildParam(message));
        sendNotification(message);
    }

    @Override
    public void onNewToken(String s) {
        SQLog.m(TAG).d("Refreshed token: " + s);
    }

    /**
     * 检查push权限
     */
    private boolean hasNotificationPermission() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean hasPermission = notificationManagerCompat.areNotificationsEnabled();
        // On Android 13 and later, the runtime POST_NOTIFICATIONS grant is required as well as
        // notifications being enabled; older versions check only the enabled flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            hasPermission = hasPermission && (permission == PackageManager.PERMISSION_GRANTED);
        }
        return hasPermission;
    }

    /**
     * Data-only messages with no notification block, and a missing permission, both stop here with
     * an fcm_display_fail event whose reason_fail names the cause.
     */
    private void sendNotification(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification == null) {
            SQLog.m(TAG).w("无通知, 不显示消息");
            EventReporter.getInstance().report("fcm_display_fail", failReason(buildParam(message), "无通知"));
            return;
        }
        SQLog.m(TAG).d("firebase消息内容: \n" + notification.getTitle() + "\n" + notification.getBody());
        if (!hasNotificationPermission()) {
            SQLog.m(TAG).w("无POST_NOTIFICATIONS权限, 不显示消息");
            EventReporter.getInstance().report("fcm_display_fail", failReason(buildParam(message), "无权限"));
            return;
        }
        // A valid browser action is used first. Otherwise, when there is no data, a webview action
        // or an unusable link, the app's launch intent carries the message so that
        // notifyActivityResume can handle it after launch.
        Intent intent = createIntentForBrowser(SqFirebaseMessagingService.this, PushData.parse(message.getData()));
        if (intent == null) {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the launch
            // activity instead of stacking another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(INTENT_KEY_REMOTE_MSG, message);
        }
        final PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added only from API 23, where it exists. ONE_SHOT lets the tap fire
        // once, and UPDATE_CURRENT overwrites the extras of an earlier pending intent that has the
        // same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(SqFirebaseMessagingService.this, REQ_CODE, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(SqFirebaseMessagingService.this, REQ_CODE, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getIcon())
                .setColor(getColor())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // With an image, the download runs on a worker thread and the post happens on the UI
        // thread. The notification is still sent if the download fails, only without the picture.
        final Uri imgUrl = notification.getImageUrl();
        if (imgUrl != null) {
            ThreadHelper.getInstance().execute(() -> {
                final Bitmap imgBitmap = loadBitmap(imgUrl.toString());
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    if (imgBitmap == null) {
                        SQLog.m(TAG).w("bitmap下载失败 " + imgUrl);
                    } else {
                        SQLog.m(TAG).i("bitmap下载成功 " + imgUrl);
                        // Clearing bigLargeIcon hides the thumbnail in the expanded view, so only
                        // the big picture shows there.
                        notificationBuilder.setLargeIcon(imgBitmap).setStyle(
                                new NotificationCompat.BigPictureStyle().bigPicture(imgBitmap).bigLargeIcon(null));
                    }
                    send(CHANNEL_ID, notificationBuilder.build(), message);
                });
            });
            // Returns so that the plain send below does not post the same notification a second
            // time.
            return;
        }
        send(CHANNEL_ID, notificationBuilder.build(), message);
    }

    /**
     * Returns a VIEW intent only for the browser action. The scheme is tried first and kept only
     * if some activity resolves it; otherwise the url is used with no resolve check. Example: an
     * unresolvable scheme plus a url gives the url intent. create never leaves both of them empty.
     */
    private static Intent createIntentForBrowser(Context context, PushData pushData) {
        if (pushData == null || pushData.clickAction != PushData.ACTION_BROWSER) {
            return null;
        }
        Intent intent = null;
        if (!TextUtils.isEmpty(pushData.scheme)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pushData.scheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                if (componentName == null) {
                    SQLog.m(TAG).w("不支持打开 " + pushData.scheme);
                    intent = null;
                }
            } catch (Exception e) {
                SQLog.m(TAG).w("解析intent异常, 不支持打开 " + pushData.scheme);
                intent = null;
            }
        }
        if (intent == null && !TextUtils.isEmpty(pushData.url)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pushData.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Any download error is reported and turned into null, which the caller treats as a send
     * without the image.
     */
    private Bitmap loadBitmap(String url) {
        try {
            return DownloadUtil.downloadBitmap(url);
        } catch (Exception e) {
            BuglessAction.reportCatchException(e, "推送图片下载失败", url, BuglessActionType.DEV_CATCH);
            return null;
        }
    }

    private void send(String channelId, Notification notification, RemoteMessage message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // From Android 8 a channel must exist before notifying. Creating one with an existing ID
        // on every send is allowed and does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Games", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFICATION_ID_GAMES, notification);
        // Reported only after notify, so fcm_display marks an actual post.
        EventReporter.getInstance().report("fcm_display", buildParam(message));
    }

    /**
     * Used by the background-open path, where only the message ID taken from the intent extras is
     * known.
     */
    private static Map<String, Object> buildParam(String messageId) {
        return buildParam(messageId, null);
    }

    private static Map<String, Object> buildParam(RemoteMessage message) {
        // The empty ID is overwritten at once with message.getMessageId() in the three-argument
        // form.
        return buildParam("", message);
    }

    private static Map<String, Object> buildParam(String messageId, RemoteMessage message) {
        Map<String, Object> param = new HashMap<>();
        param.put("message_id", messageId);
        if (message == null) {
            return param;
        }
        // When a message is given, message_id is overwritten with the message's own ID, which
        // replaces the argument.
        param.put("message_id", message.getMessageId());
        param.put("fcm_from", message.getFrom());
        param.put("fcm_message_id", message.getMessageId());
        param.put("fcm_sender_id", message.getSenderId());
        param.put("fcm_collapse_key", message.getCollapseKey());
        param.put("fcm_sent_time", message.getSentTime());
        param.put("fcm_data", message.getData().toString());
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            param.put("fcm_title", notification.getTitle());
            param.put("fcm_body", notification.getBody());
            param.put("fcm_event_time", notification.getEventTime());
        }
        return param;
    }

    /**
     * Adds reason_fail to the map it is given and returns that same map.
     */
    private Map<String, Object> failReason(Map<String, Object> param, String reason) {
        param.put("reason_fail", reason);
        return param;
    }

    /**
     * 通知页面打开
     *
     * @param curAct 当前页面
     */
    public static void notifyActivityResume(Activity curAct) {
        // Runs on every resume. Each branch removes the extra it has read, so the same tap is not
        // reported or acted on again on a later resume. All exceptions are swallowed.
        if (curAct == null || curAct.getIntent() == null) {
            return;
        }
        Intent curIntent = curAct.getIntent();
        PushData pushData = null;
        try {
            Bundle bundle = curIntent.getExtras();
            if (bundle == null) {
                return;
            }
            // The foreground path stores the full message. Messages shown by the system while the
            // app was in the background arrive with a google.message_id extra and their data keys
            // as plain extras, which is why the bundle itself is parsed in that branch.
            RemoteMessage message = bundle.getParcelable(INTENT_KEY_REMOTE_MSG);
            String messageId = bundle.getString("google.message_id");
            if (message != null) {
                SQLog.m(TAG).i("前台通知打开: " + message.getMessageId());
                curIntent.removeExtra(INTENT_KEY_REMOTE_MSG);
                EventReporter.getInstance().report("fcm_open", buildParam(message));
                pushData = PushData.parse(message.getData());
            } else if (messageId != null) {
                SQLog.m(TAG).i("后台通知打开: " + messageId);
                curIntent.removeExtra("google.message_id");
                EventReporter.getInstance().report("fcm_open", buildParam(messageId));
                pushData = PushData.parse(bundle);
            }
            if (pushData != null) {
                SQLog.m(TAG).d("推送数据: " + pushData);
            }
            // A webview action depends on login state. Before login the url is queued to pop up
            // after login; when logged in, it pops up at once.
            if (pushData != null && pushData.clickAction == PushData.ACTION_WEBVIEW) {
                if (!UserInfoManager.getInstance().isLogin()) {
                    SQLog.m(TAG).i("添加弹窗链接: " + pushData.url);
                    SqPopupManager.getInstance().addLoginExtraPopupBean(PopupHttpHelper.PopupBean.createWebView(pushData.url));
                } else {
                    SQLog.m(TAG).i("已经登录, 直接弹窗: " + pushData.url);
                    SqPopupManager.getInstance().popup(PopupHttpHelper.PopupBean.createWebView(pushData.url));
                }
            } else {
                // Every other case goes through createIntentForBrowser, including a null pushData.
                // It returns null unless the browser action applies, so a normal launch does
                // nothing here.
                Intent intent = createIntentForBrowser(curAct, pushData);
                if (intent != null) {
                    SQLog.m(TAG).i("打开第三方应用: " + intent);
                    try {
                        curAct.startActivity(intent);
                    } catch (Exception e) {
                        SQLog.m(TAG).e("打开intent失败, " + intent, e);
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Every pending intent shares this request code, so with FLAG_UPDATE_CURRENT the newest
     * message's intent replaces the previous one.
     */
    private static final int REQ_CODE = 914484956;
    /**
     * These data keys are read both from the message data map and from background-delivery extras.
     */
    private static final String KEY_APP_SCHEME = "app_url";
    private static final String KEY_BROWSER_URL = "browser_url";
    private static final String KEY_ACTION = "click_action";

    /**
     * Parsed click behaviour. null means no action; create guarantees an action of 1 or 2 and at
     * least one non-empty url or scheme.
     */
    private static class PushData {

        // 弹出web窗口
        static final int ACTION_WEBVIEW = 1;

        // 调用应用或者浏览器打开链接
        static final int ACTION_BROWSER = 2;

        int clickAction;

        String scheme;

        String url;

        static PushData parse(Bundle bundle) {
            // An empty bundle yields null, the same result as having no action key.
            if (bundle == null || bundle.isEmpty()) {
                return null;
            }
            return create(bundle.getString(KEY_ACTION), bundle.getString(KEY_BROWSER_URL),
                    bundle.getString(KEY_APP_SCHEME));
        }

        static PushData parse(Map<String, String> map) {
            // An empty data map yields null, so the foreground path falls back to the launch
            // intent.
            if (map == null || map.isEmpty()) {
                return null;
            }
            return create(map.get(KEY_ACTION), map.get(KEY_BROWSER_URL),
                    map.get(KEY_APP_SCHEME));
        }

        /**
         * Example: action "2" with a url wrapped in spaces is kept with the url trimmed. Action
         * "3" or "abc" returns null, and so does a url that does not begin with http.
         */
        static PushData create(String action, String url, String scheme) {
            if (TextUtils.isEmpty(action)) {
                return null;
            }
            int type;
            try {
                type = Integer.parseInt(action);
            } catch (Exception e) {
                SQLog.m(TAG).w("action配置异常: " + action);
                return null;
            }
            if (type != ACTION_WEBVIEW && type != ACTION_BROWSER) {
                SQLog.m(TAG).w("action配置不支持: " + action);
                return null;
            }
            // A present url must start with http after trimming. A blank url fails this too and
            // rejects the whole entry, even when a scheme is given.
            if (url != null) {
                url = url.trim();
                if (!url.startsWith("http")) {
                    SQLog.m(TAG).w("url配置异常: " + url);
                    return null;
                }
            }
            if (scheme != null) {
                scheme = scheme.trim();
            }
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(scheme)) {
                SQLog.m(TAG).w("url和scheme都不存在, 忽略");
                return null;
            }
            PushData pushData = new PushData();
            pushData.clickAction = type;
            pushData.url = url;
            pushData.scheme = scheme;
            return pushData;
        }

        @Override
        public String toString() {
            return "{" +
                    "clickAction=" + clickAction +
                    ", scheme=" + scheme +
                    ", url=" + url +
                    "}";
        }
    }

    /**
     * Tries the named drawable first, then the app icon from the package info, then a system info
     * icon if that lookup throws.
     */
    private int getIcon() {
        try {
            return getResources().getIdentifier(DEFAULT_ICON_NAME, "drawable", getPackageName());
        } catch (Exception e) {
            // ignore error
        }
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return ai.icon;
        } catch (Exception e) {
            return android.R.drawable.ic_dialog_info;
        }
    }

    /**
     * Resolves the named colour resource and returns -1 if any step throws.
     */
    private int getColor() {
        try {
            final int colorId = getResources().getIdentifier(DEFAULT_COLOR_NAME, "color", getPackageName());
            return getResources().getColor(colorId);
        } catch (Exception e) {
            // ignore error
        }
        return -1;
    }

}
