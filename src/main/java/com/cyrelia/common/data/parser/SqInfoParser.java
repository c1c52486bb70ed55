/*
 * Reads the SDK version through MetaDataUtil under the key __sq_sdk_version and wraps it in a new
 * SqInfoBean. A missing or empty value is logged and replaced with "unknown", so a bean is always
 * returned.
 */
package com.cyrelia.common.data.parser;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.util.MetaDataUtil;
import com.cyrelia.common.util.SQContextWrapper;

public class SqInfoParser {
    public SqInfoBean parse() {
        String sdkVersion = MetaDataUtil.getString(SQContextWrapper.getApplicationContext(), "__sq_sdk_version");
        String value = "unknown";

        if (TextUtils.isEmpty(sdkVersion)) {
            SqLogUtil.e("sdkVersion获取失败");
        } else {
            SqLogUtil.i("sdkVersion=" + sdkVersion);
            value = sdkVersion;
        }

        SqInfoBean sqInfoBean = new SqInfoBean();
        sqInfoBean.sdkVersion = value;
        return sqInfoBean;
    }
}
