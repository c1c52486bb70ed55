/*
 * Runs host-requested features by name: AGE_APPROPRIATE_CONFIG returns the age-rating icon from
 * the CP config, and SHOW_AGE_APPROPRIATE shows that config's description in a dialog. Both fetch
 * the config asynchronously through SqAgeAppropriateBean. Both report on a Bundle callback that
 * may be null. A single lazily created instance is shared.
 */
package com.cyrelia.function.feature;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.channel.base.R;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.SqAgeAppropriateBean;
import com.cyrelia.common.ui.dialog.SimpleTextDialog;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;

import java.util.Map;

public class SqPerformFeature {

    private static volatile SqPerformFeature sInstance;

    /**
     * Double-checked locking over a volatile field, so at most one instance is built even when
     * threads race.
     */
    public static SqPerformFeature getInstance() {
        if (sInstance == null) {
            synchronized (SqPerformFeature.class) {
                if (sInstance == null) {
                    sInstance = new SqPerformFeature();
                }
            }
        }
        return sInstance;
    }

    private SqPerformFeature() {
    }

    private static final String TAG = "【PerformFeat】";

    public void performFeature(Activity activity,
                               String featureName, Map<String, Object> param,
                               final SqSimpleInternalCallback<Bundle> callback) {
        SqLogUtil.i(TAG + "调用动态接口" + featureName + ", param=" + param);
        // A null featureName throws here, as switching on a null String does; unknown names fall
        // to default and never call callback, so the caller gets no answer.
        switch (featureName) {
            case "AGE_APPROPRIATE_CONFIG":
                getAgeAppropriateIcon(param, callback);
                break;
            case "SHOW_AGE_APPROPRIATE":
                showAgeAppropriateDialog(activity, param, callback);
                break;
            default:
                break;
        }
    }

    /**
     * On success the key AGE_APPROPRIATE_ICON is always present: it holds the config icon when
     * that is non-empty, otherwise an empty string, so readers need not check for a missing key.
     */
    private void getAgeAppropriateIcon(Map<String, Object> param, final SqSimpleInternalCallback<Bundle> callback) {
        SqAgeAppropriateBean.getInstance().getCpConfig(new SqSimpleInternalCallback<SqAgeAppropriateBean.AgeAppropriateConfigBean>() {
            @Override
            public void onSuccess(SqAgeAppropriateBean.AgeAppropriateConfigBean bean) {
                if (callback == null) {
                    return;
                }
                final Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(bean.icon)) {
                    bundle.putString("AGE_APPROPRIATE_ICON", bean.icon);
                } else {
                    bundle.putString("AGE_APPROPRIATE_ICON", "");
                }
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (callback == null) {
                    return;
                }
                callback.onFailed(errCode, errMsg);
            }
        });
    }

    /**
     * An empty or null desc fails with -1 and Empty Desc and shows nothing; otherwise the dialog
     * is shown first and only then does onSuccess receive an empty Bundle.
     */
    private void showAgeAppropriateDialog(final Activity activity,
                                          Map<String, Object> param,
                                          final SqSimpleInternalCallback<Bundle> callback) {
        SqAgeAppropriateBean.getInstance().getCpConfig(new SqSimpleInternalCallback<SqAgeAppropriateBean.AgeAppropriateConfigBean>() {
            @Override
            public void onSuccess(SqAgeAppropriateBean.AgeAppropriateConfigBean bean) {
                final String desc = bean.desc;
                if (TextUtils.isEmpty(desc)) {
                    if (callback != null) {
                        callback.onFailed(-1, "Empty Desc");
                    }
                    return;
                }
                // The title comes from a string resource and the body from the fetched config; the
                // fragment is added under the tag SimpleTextDialog.
                final String title = SqResUtilEx.getStringById(R.string.sy37_str_age_appropriate_title);
                SqAtyRef.showDialogFragment(activity,
                        SimpleTextDialog.newInstance(title, desc), "SimpleTextDialog");
                if (callback != null) {
                    callback.onSuccess(new Bundle());
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (callback == null) {
                    return;
                }
                callback.onFailed(errCode, errMsg);
            }
        });
    }


}
