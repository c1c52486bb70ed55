/*
 * Fills request headers with the partner and game ids from the cached SDK config, the app
 * context's language and country, and the SDK version, and creates the map if it is null.
 */
package com.cyrelia.common.net.sq;

import com.sdk.sq.net.RequestBuilder;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqLanguageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加公共header的封装
 */
public class CommonHeaderTransformer implements RequestBuilder.HeadersTransformer {

    public CommonHeaderTransformer() {
    }

    @Override
    public Map<String, String> transform(Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        String pid = sqWanConfigBean.getPartner();
        String gid = sqWanConfigBean.getGameId();

        // put overwrites any caller value under these names; Pid and Gid match, ignoring case, the
        // headers SignInterceptor requires.
        headers.put("Pid", pid);
        headers.put("Gid", gid);
        headers.put("Locale", SqLanguageUtil.getLanguageAndCountry(SQContextWrapper.getApplicationContext()));
        headers.put("Sversion", SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion);

        return headers;
    }
}
