/*
 * Keeps one floating ball overlay and its hide panel for the current activity, and decides whether
 * the ball may be shown. init reads the saved local switch, asks the server for the ball config
 * (icon URL, show flag, menu items), and subscribes to login and red-dot updates. showFloatView
 * builds the view for the current activity and wires its click and drag callbacks to the hide
 * panel. Dropping the ball on the panel turns the action switch off until setSettingSwitch turns
 * it back on. Network callbacks and view callbacks share the same fields of the singleton.
 */
package com.cyrelia.floatwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.tool.logger.SQLog;
import com.sqnetwork.voly.VolleyError;
import com.sqnetwork.voly.toolbox.ImageRequest;
import com.cyrelia.common.net.SqHttpUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.reddot.RedDotManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 浮动球管理器
 */
public class SqFloatManager {

    private static final String SP_KEY_FLOAT_WINDOW_SETTING = "FLOAT_WINDOW_SETTING";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile SqFloatManager mInstance;
    /**
     * Stays -1 until init supplies a drawable, which showFloatView uses only while no downloaded
     * icon bitmap exists.
     */
    private int mBackgroundResId = -1;
    private boolean mSwitchFromServer; // 服务端开关
    private boolean mSwitchFromSetting; // 本地开关
    /**
     * Only the constructor and setSettingSwitch set this to true, so a drag-hide lasts until the
     * user changes the setting.
     */
    private boolean mSwitchFromAction; // 动态开关，拖动到隐藏区域后为false
    private String mIconUrl; // 浮动球图标
    private Bitmap mIconBitmap;
    /**
     * Stops a second ImageRequest from starting while one is in flight; both the success and the
     * error callback clear it.
     */
    private boolean mLoadingIcon; // 是否正在加载图标
    /**
     * The same final list is cleared and refilled by each config response, and getMenuItemList
     * returns this instance, so holders of it see the replaced items.
     */
    private final List<MenuItemBean> mMenuItemList; // 菜单项
    private FloatWindowView mFloatView; // 浮动球
    private FloatWindowHidePanel mFloatWindowHidePanel; // 浮动球隐藏区域
    private View.OnClickListener mClickListener;

    public static SqFloatManager getInstance() {
        if (mInstance == null) {
            synchronized (SqFloatManager.class) {
                if (mInstance == null) {
                    mInstance = new SqFloatManager();
                }
            }
        }
        return mInstance;
    }

    private SqFloatManager() {
        mMenuItemList = new ArrayList<>();
        mSwitchFromServer = false;
        // Until the server config arrives, canShow is false because the server switch starts off,
        // while the local and action switches start on.
        mSwitchFromSetting = true;
        mSwitchFromAction = true;
    }

    /**
     * The saved local switch is read with the current value (true) as its default, then the config
     * is requested. Each call registers another login listener and another red-dot observer.
     */
    public void init(int resId) {
        mBackgroundResId = resId;
        mSwitchFromSetting = SpUtils.getInstance().getBoolean("sq_prefs_sea", SP_KEY_FLOAT_WINDOW_SETTING, mSwitchFromSetting);
        requestFloatConfig();
        UserInfoManager.getInstance().addUserListener(new UserInfoManager.UserListener() {
            @Override
            public void onLogin(UserInfo oldUser, UserInfo newUser) {
                SQLog.d("登录成功, 请求红点");
                requestRedDot();
            }
        });
        // Red-dot changes only reach a ball that already exists; a null value counts as no red
        // dots.
        RedDotManager.getInstance().getLiveData().observeForever(redDots -> {
            if (mFloatView != null) {
                if (redDots == null || !redDots.hasAnyRedDot()) {
                    mFloatView.hideRedDot();
                } else {
                    mFloatView.showRedDot();
                }
            }
        });
    }

    public void requestFloatConfig() {
        SQLog.d("获取悬浮球配置");
        SqRequest.of(UrlSqPlatform.URL_FLOAT_WINDOW_CONFIG).post(new SqHttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                SQLog.i("获取悬浮球配置成功: " + data);
                String iconUrl = data.optString("icon_url");
                // The icon reloads only when the URL changes, and force=true replaces any bitmap
                // already loaded. optString gives "" for a missing key, and loadIcon ignores an
                // empty URL.
                if (!iconUrl.equals(mIconUrl)) {
                    mIconUrl = iconUrl;
                    loadIcon(true);
                }
                // optBoolean gives false for a missing key, so a response without is_show hides
                // the ball.
                mSwitchFromServer = data.optBoolean("is_show");
                JSONArray arr = data.optJSONArray("menu");
                // Without a menu array the previous items are kept; any array, even an empty one,
                // replaces them.
                if (arr == null) {
                    SQLog.w("悬浮球无配置item");
                } else {
                    // 重置item
                    mMenuItemList.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        if (item != null) {
                            // 解析item
                            MenuItemBean info = new MenuItemBean();
                            info.title = item.optString("title");
                            info.desc = item.optString("desc");
                            info.iconUrl = item.optString("icon_url");
                            info.openType = item.optInt("open_type");
                            info.url = item.optString("url");
                            info.needRedDot = item.optInt("need_red_dot");
                            info.uniqueTitle = item.optString("unique_title");
                            info.enterType = item.optInt("enter_type");
                            mMenuItemList.add(info);
                        }
                    }
                }
                // Runs after parsing because requestRedDot builds its request from mMenuItemList.
                if (UserInfoManager.getInstance().isLogin()) {
                    requestRedDot();
                }
            }

            @Override
            public void onSeverError(int state, String msg) {
                SQLog.w("获取悬浮球配置失败, state=" + state + ", msg=" + msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError tr) {
                SQLog.e("获取悬浮球配置异常, code=" + code + ", msg=" + msg);
            }
        });
    }

    /**
     * Example: items (need_red_dot=1, "a"), (0, "b") and (1, "") request only ["a"]. An empty menu
     * or no qualifying item sends no request.
     */
    private void requestRedDot() {
        if (mMenuItemList.isEmpty()) {
            SQLog.w("悬浮球面板无item, 不请求红点");
            return;
        }
        List<String> menuList = new ArrayList<>();
        for (MenuItemBean info : mMenuItemList) {
            if (info != null && info.shouldShowRedDot()) {
                menuList.add(info.uniqueTitle);
            }
        }
        if (menuList.isEmpty()) {
            SQLog.w("悬浮球面板中没有需要请求红点的item, 不请求红点");
            return;
        }
        RedDotManager.getInstance().requestRedDots(menuList);
    }

    /**
     * Returns early when a load is running, when there is no URL, when a bitmap exists and force
     * is false, or when OkHttp cannot parse the URL as an http or https URL.
     */
    private void loadIcon(boolean force) {
        if (mLoadingIcon) {
            return;
        }
        if (mIconUrl == null || mIconUrl.isEmpty()) {
            return;
        }
        if (mIconBitmap != null && !force) {
            return;
        }
        if (HttpUrl.parse(mIconUrl) == null) {
            SQLog.w("无效的悬浮球图标: " + mIconUrl);
            return;
        }
        SQLog.d("加载悬浮球图标: " + mIconUrl);
        mLoadingIcon = true;
        ImageRequest request = new ImageRequest(mIconUrl, (response, bitmap) -> {
            SQLog.d("悬浮球图标加载成功");
            mLoadingIcon = false;
            mIconBitmap = bitmap;
            // Only a ball that already exists gets the icon here; a ball built later receives the
            // bitmap in showFloatView.
            if (mFloatView != null) {
                mFloatView.setImageBitmap(mIconBitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, error -> {
            SQLog.w("悬浮球图标加载失败: " + error);
            mLoadingIcon = false;
        });
        SqHttpUtil.getInstance().enqueue(request);
    }

    /**
     * 修改设置
     */
    public void setSettingSwitch(boolean on) {
        mSwitchFromSetting = on;
        // Changing the setting also clears an earlier drag-hide. The value is saved under the same
        // preferences name and key that init reads.
        mSwitchFromAction = true;
        SpUtils.getInstance().putBoolean("sq_prefs_sea", SP_KEY_FLOAT_WINDOW_SETTING, on);
    }

    /**
     * 获取设置
     */
    public boolean getSettingSwitch() {
        return mSwitchFromSetting;
    }

    /**
     * 获取服务端开关
     */
    public boolean isServerSwitch() {
        return mSwitchFromServer;
    }

    /**
     * 是否允许显示悬浮球
     */
    public boolean canShow() {
        // All three switches must be on: server, local setting, and not hidden by dragging.
        return mSwitchFromServer && mSwitchFromSetting && mSwitchFromAction;
    }

    /**
     * 获取面板item项
     */
    public List<MenuItemBean> getMenuItemList() {
        return mMenuItemList;
    }

    /**
     * 显示浮动球
     */
    public void showFloatView() {
        if (!canShow()) {
            return;
        }
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The ball is rebuilt when none exists or when the current activity differs from the
        // activity the ball was created with.
        if (mFloatView == null || activity != mFloatView.getContext()) {
            mFloatView = new FloatWindowView(activity);
            if (mIconBitmap != null) {
                mFloatView.setImageBitmap(mIconBitmap);
            } else {
                mFloatView.setImageResource(mBackgroundResId);
            }
            mFloatView.setOnClickListener(v -> {
                // A click also retries the icon download (force=false) if no bitmap has loaded
                // yet.
                loadIcon(false);
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            });
            // Holds the drag start coordinates, which the drag-start callback writes and the
            // drag-end callback reads to restore the ball's position after a drag-hide.
            final int[] pos = new int[2];
            mFloatView.setOnDragStart((x, y) -> {
                pos[0] = x;
                pos[1] = y;
                showFloatHideView();
                return null;
            });
            // One Rect reused by the drag-end and dragging callbacks to read the ball's screen
            // area.
            final Rect ballRect = new Rect();
            mFloatView.setOnDragEnd(() -> {
                if (mFloatWindowHidePanel != null) {
                    mFloatView.getScreenArea(ballRect);
                    // On a drop inside the panel: report the event, set a one-shot edge callback
                    // that stores the drag start position and then unregisters itself, turn the
                    // action switch off, and hide the ball.
                    if (mFloatWindowHidePanel.isInPanel(ballRect)) {
                        SQLog.w("拖动隐藏悬浮球");
                        // 上报拖动到隐藏区域事件
                        EventReporter.getInstance().report("ball_user_hide");
                        // 当拖动停止时贴边，暂不隐藏，等待贴边动画结束后隐藏
                        mFloatView.setOnAttachedEdge(() -> {
                            mFloatView.setPositionAndCache(pos[0], pos[1]);
                            mFloatView.setOnAttachedEdge(null);
                            return null;
                        });
                        mSwitchFromAction = false;
                        // 隐藏浮动球
                        mFloatView.hide(false);
                    }
                    // The panel closes after every drag, whether or not the ball was dropped on
                    // it.
                    mFloatWindowHidePanel.hide();
                }
                return null;
            });
            mFloatView.setOnDragging(() -> {
                if (mFloatWindowHidePanel != null) {
                    mFloatView.getScreenArea(ballRect);
                    // Highlights the panel while the ball overlaps it.
                    mFloatWindowHidePanel.setSelected(mFloatWindowHidePanel.isInPanel(ballRect));
                }
                return null;
            });
        }
        mFloatView.show();
    }

    /**
     * 隐藏浮动球
     */
    public void hideFloatView(boolean resetPos) {
        if (mFloatView == null) {
            return;
        }
        mFloatView.hide(resetPos);
    }

    public void setFloatClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Like the ball, the panel is rebuilt when the current activity changes; nothing happens
     * without a live activity.
     */
    private void showFloatHideView() {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mFloatWindowHidePanel == null || activity != mFloatWindowHidePanel.getContext()) {
            mFloatWindowHidePanel = new FloatWindowHidePanel(activity);
        }
        mFloatWindowHidePanel.show();
    }

    public static class MenuItemBean {
        public String title; // 标题
        public String desc; // 描述
        public String iconUrl; // 图标
        public int openType; // 打开方式
        public String url; // 跳转链接
        /**
         * Package-private; read only through shouldShowRedDot.
         */
        int needRedDot; // 是否需要红点
        public String uniqueTitle; // 唯一标识
        public int enterType; // 跳转账号类型

        /**
         * True only when need_red_dot is exactly 1 and uniqueTitle is non-empty, because
         * uniqueTitle is the key sent to RedDotManager.
         */
        public boolean shouldShowRedDot() {
            return needRedDot == 1 && uniqueTitle != null && !uniqueTitle.isEmpty();
        }
    }
}
