/*
 * Lazily created singleton that reads an enable flag from a config object and, when it is on,
 * fetches an age-appropriate configuration from the server and caches it. getCpConfig and
 * getSdkFloatConfig answer from the cached config when there is one and otherwise start their own
 * request. In both cases the caller gets either the real config or an empty one with all fields
 * null, depending on the timing codes. A failed request leaves the cache as it was.
 */
package com.cyrelia.common.data.bean;

import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqAgeAppropriateBean {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SqAgeAppropriateBean sInstance;

    private boolean mEnable;
    private AgeAppropriateConfigBean mConfig;

    public static SqAgeAppropriateBean getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (SqAgeAppropriateBean.class) {
                if (sInstance == null) {
                    sInstance = new SqAgeAppropriateBean();
                }
            }
        }
        return sInstance;
    }

    private SqAgeAppropriateBean() {
    }

    public void parse(JSONObject object) {
        if (object != null) {
            final JSONObject typeJson = object.optJSONObject("age_appropriate_config");
            if (typeJson != null) {
                // The flag keeps its previous value when the object or its section is missing.
                mEnable = typeJson.optBoolean("enable", false);
            }
        }
        // With the flag on, each parse starts a fresh request. Because no callback is given, its
        // result only refreshes mConfig.
        if (mEnable) {
            request(null);
        }
    }

    private void request(SqSimpleInternalCallback<AgeAppropriateConfigBean> callback) {
        SqRequest.of(UrlSqPlatform.URL_AGE_APPROPRIATE)
                .post(new SqHttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A reply without the section still caches an empty config, so later
                        // getter calls stop requesting and treat timing as absent.
                        final JSONObject configJson = data.optJSONObject("age_appropriate_config");
                        if (configJson == null) {
                            mConfig = new AgeAppropriateConfigBean();
                            if (callback != null) {
                                callback.onSuccess(mConfig);
                            }
                            return;
                        }
                        final String desc = configJson.optString("desc");
                        final String icon = configJson.optString("icon");
                        final JSONArray timingArray = configJson.optJSONArray("timing");
                        final int[] timing;
                        // An absent or empty timing array becomes null rather than a zero-length
                        // array; non-numeric entries read as 0 through optInt.
                        if (timingArray != null && timingArray.length() > 0) {
                            timing = new int[timingArray.length()];
                            for (int i = 0; i < timingArray.length(); i++) {
                                timing[i] = timingArray.optInt(i);
                            }
                        } else {
                            timing = null;
                        }
                        mConfig = new AgeAppropriateConfigBean(icon, desc, timing);
                        if (callback != null) {
                            callback.onSuccess(mConfig);
                        }
                    }

                    @Override
                    public void onSeverError(int errorCode, String errorMsg) {
                        // Server errors forward their own code, while request errors below always
                        // report -1. Neither touches mConfig.
                        if (callback != null) {
                            callback.onFailed(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onRequestError(int errorCode, String errorMsg, VolleyError error) {
                        if (callback != null) {
                            callback.onFailed(-1, errorMsg);
                        }
                    }
                });
    }

    public void getCpConfig(SqSimpleInternalCallback<AgeAppropriateConfigBean> callback) {
        // A cached config answers at once. Otherwise a request is made, and calls that arrive
        // before the first reply each start their own request.
        if (mConfig != null) {
            // Example: timing [1] has no 2, so the caller gets an empty config; timing [1,2] or
            // null returns the cached one.
            if (mConfig.canGiveCp()) {
                callback.onSuccess(mConfig);
            } else {
                callback.onSuccess(new AgeAppropriateConfigBean());
            }
        } else {
            request(new SqSimpleInternalCallback<AgeAppropriateConfigBean>() {
                @Override
                public void onSuccess(AgeAppropriateConfigBean bean) {
                    if (bean.canGiveCp()) {
                        callback.onSuccess(bean);
                    } else {
                        callback.onSuccess(new AgeAppropriateConfigBean());
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailed(errorCode, errorMsg);
                }
            });
        }
    }

    public void getSdkFloatConfig(SqSimpleInternalCallback<AgeAppropriateConfigBean> callback) {
        if (mConfig != null) {
            // Example: timing [2] has no 1, so an empty config is returned, while [1] returns the
            // cached one. Null timing returns empty here, the opposite of the cp check.
            if (mConfig.shouldShowSdkFloat()) {
                callback.onSuccess(mConfig);
            } else {
                callback.onSuccess(new AgeAppropriateConfigBean());
            }
        } else {
            request(new SqSimpleInternalCallback<AgeAppropriateConfigBean>() {
                @Override
                public void onSuccess(AgeAppropriateConfigBean bean) {
                    if (bean.shouldShowSdkFloat()) {
                        callback.onSuccess(bean);
                    } else {
                        callback.onSuccess(new AgeAppropriateConfigBean());
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailed(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * The getters hand back the no-argument form, with every field null, when a feature should not
     * apply.
     */
    public static class AgeAppropriateConfigBean {
        public final String icon;
        public final String desc;
        public final int[] timing;

        public AgeAppropriateConfigBean() {
            this(null, null, null);
        }

        public AgeAppropriateConfigBean(String icon, String desc, int[] timing) {
            this.icon = icon;
            this.desc = desc;
            this.timing = timing;
        }

        /**
         * 是否允许cp适配
         *
         * @return true or false
         */
        boolean canGiveCp() {
            // No timing means the cp check passes by default.
            if (timing == null) {
                return true;
            }
            for (int item : timing) {
                if (item == 2) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 是否展示Sdk适配悬浮窗
         *
         * @return true or false
         */
        public boolean shouldShowSdkFloat() {
            // No timing means the float is not shown by default.
            if (timing == null) {
                return false;
            }
            for (int item : timing) {
                if (item == 1) {
                    return true;
                }
            }
            return false;
        }
    }
}
