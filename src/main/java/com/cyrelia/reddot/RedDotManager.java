/*
 * Keeps the app-wide red-dot state and publishes it through LiveData. requestRedDots fetches
 * counts over HTTP and swaps in a new RedDots snapshot. Whatever the outcome, it then registers a
 * WebSocket listener once, and after authentication that listener subscribes two red-dot channels
 * whose pushes add to counts. setHasRead reports a key as read and zeroes it locally. Pushed and
 * read changes are posted only if the snapshot was not swapped meanwhile.
 */
package com.cyrelia.reddot;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sq.tool.logger.SQLog;
import com.sq.websocket.service.SqSubscribeListener;
import com.sq.websocket.service.SqWebSocketListener;
import com.sq.websocket.service.entity.body.DownBodyEntity;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.user.UserInfoManager;
import com.privoza.login.websocket.SqWs;
import com.privoza.login.websocket.reddot.GameRD;
import com.privoza.login.websocket.reddot.PlatformRD;
import com.privoza.login.websocket.reddot.WSRedDot;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RedDotManager {
    private static final String TAG = "\u3010RedDot\u3011";

    private static volatile RedDotManager sInstance;

    /**
     * Lazy singleton with double-checked locking, locked on WSRedDot.class; the volatile field
     * publishes the instance to other threads.
     */
    public static RedDotManager getInstance() {
        if (sInstance == null) {
            synchronized (WSRedDot.class) {
                if (sInstance == null) {
                    sInstance = new RedDotManager();
                }
            }
        }
        return sInstance;
    }

    private RedDotManager() {
    }

    private final MutableLiveData<RedDots> mRedDotLiveData = new MutableLiveData<>();

    public LiveData<RedDots> getLiveData() {
        return mRedDotLiveData;
    }

    /**
     * Current snapshot: replaced by each successful fetch and mutated in place by pushes and
     * reads. It stays null until a fetch succeeds or a push arrives.
     */
    private volatile RedDots mRedDots;
    private volatile boolean mHasRegisterWebSocketListener;

    private final SqWebSocketListener mWebSocketListener
            = new SqWebSocketListener.SimpleSqWebSocketListener() {
        // Subscribes only for a logged-in user, so a logged-out session gets no pushed counts.
        @Override
        public void onAuth() {
            // 只有登录才订阅红点
            if (UserInfoManager.getInstance().isLogin()) {
                SQLog.d(TAG + "订阅红点x2");
                SqWs.getInstance().subscribe(new PlatformRD(), mSubscribeListener);
                SqWs.getInstance().subscribe(new GameRD(), mSubscribeListener);
            } else {
                SQLog.w(TAG + "鉴权成功但未登录, 不订阅红点");
            }
        }
    };

    private final SqSubscribeListener mSubscribeListener = new SqSubscribeListener.SimpleSqSubscribeListener() {
        @Override
        public void onSuccess() {
            SQLog.i(TAG + "订阅红点成功");
        }

        @Override
        public void onFailed() {
            SQLog.e(TAG + "订阅红点失败");
        }

        @Override
        public void onReceived(DownBodyEntity downBodyEntity) {
            SQLog.i(TAG + "接收到红点数据: " + downBodyEntity);
            WSRedDot item = WSRedDot.parse(downBodyEntity.msg);

            if (item == null) {
                SQLog.e(TAG + "红点数据解析异常: " + downBodyEntity.msg);
                return;
            }

            // A push before any successful fetch starts an empty snapshot, and increaseNumber then
            // adds the key as a new type-1 dot.
            if (mRedDots == null) {
                SQLog.w(TAG + "无红点配置, 创建红点");
                mRedDots = new RedDots();
            }

            // The local copy lets the identity check below detect a fetch that swapped the
            // snapshot during this update.
            RedDots oldRedDots = mRedDots;

            if (oldRedDots == null) {
                return;
            }

            // Any nonzero delta with a key counts as a change: a push of 3 onto a count of 2
            // leaves 5 and posts.
            if (oldRedDots.increaseNumber(item.uniqueKey, item.number)) {
                // 当且仅当红点对象未发生改变时才发送数值
                if (mRedDots == oldRedDots) {
                    mRedDotLiveData.postValue(oldRedDots);
                }
            }
        }
    };

    private void requestRedDotRead(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            return;
        }

        RedDotApi.requestRedDotCallback(uniqueKey, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                SQLog.i(TAG + "红点设置已读接口成功");
            }

            @Override
            public void onSeverError(int state, String msg) {
                SQLog.w(TAG + "红点设置已读接口失败, state=" + state + ", msg=" + msg);
            }

            @Override
            public void onRequestError(int code, String trace, VolleyError error) {
                SQLog.e(TAG + "红点设置已读接口异常, code=" + code + ", msg=" + trace);
            }
        });
    }

    /**
     * The read report goes out before local state is touched, even with no snapshot or an unknown
     * key. A post follows only if a matching dot was zeroed.
     */
    public void setHasRead(String uniqueKey) {
        RedDots oldRedDots = mRedDots;

        if (TextUtils.isEmpty(uniqueKey)) {
            return;
        }

        SQLog.d(TAG + "设置红点已读: " + uniqueKey);

        // 红点已读
        requestRedDotRead(uniqueKey);

        if (oldRedDots != null && oldRedDots.setToZero(uniqueKey)) {
            // 当且仅当红点对象未发生改变时才发送数值
            if (mRedDots == oldRedDots) {
                mRedDotLiveData.postValue(oldRedDots);
            }
        }
    }

    /**
     * A null or empty key list makes RedDotApi return without calling back, so this call then
     * never registers the WebSocket listener.
     */
    public void requestRedDots(List<String> keys) {
        SQLog.i(TAG + "请求红点数据: " + keys);
        RedDotApi.requestRedDots(keys, new SqHttpCallback<RedDotApi.RedDotDataBean>() {
            @Override
            public void onSuccess(RedDotApi.RedDotDataBean data) {
                SQLog.d(TAG + "请求红点接口成功: " + data.list);

                // A fresh snapshot is built even for an empty response, so success clears any
                // counts not listed.
                RedDots redDots = new RedDots();

                if (data.list != null && !data.list.isEmpty()) {
                    // The set keeps the first bean for each type and title pair.
                    Set<RedDot> set = new HashSet<>();

                    for (RedDotApi.RedDotBean redDotBean : data.list) {
                        RedDot redDot = RedDot.from(redDotBean);

                        if (redDot == null) {
                            continue;
                        }

                        set.add(redDot);
                    }

                    if (!set.isEmpty()) {
                        redDots.setList(set);
                    }
                }

                // Swapping the field makes pushes or reads still working on the old snapshot skip
                // their post.
                mRedDots = redDots;
                mRedDotLiveData.postValue(mRedDots);

                subscribeRedDot();
            }

            @Override
            public void onSeverError(int state, String msg) {
                SQLog.w(TAG + "请求红点接口失败, state=" + state + ", msg=" + msg);
                subscribeRedDot();
            }

            @Override
            public void onRequestError(int code, String trace, VolleyError error) {
                SQLog.e(TAG + "请求红点接口异常, code=" + code + ", msg=" + trace);
                subscribeRedDot();
            }

            // Runs on success and on both error paths, so pushes are wired up even if the fetch
            // fails. The flag limits registration to once, and removing before adding avoids a
            // duplicate listener.
            private void subscribeRedDot() {
                // WebSocket监听只注册一次
                if (!mHasRegisterWebSocketListener) {
                    mHasRegisterWebSocketListener = true;
                    SqWs.getInstance().removeWebSocketListener(mWebSocketListener);
                    SqWs.getInstance().addWebSocketListener(mWebSocketListener);
                }
            }
        });
    }

    public void init() {
        // 触发实例化
    }
}
