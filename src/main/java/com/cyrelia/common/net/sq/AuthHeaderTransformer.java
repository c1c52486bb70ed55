/*
 * Adds a bearer Authorization header taken from the current user's token, and creates the header
 * map when none is passed in.
 */
package com.cyrelia.common.net.sq;

import android.text.TextUtils;

import com.sdk.sq.net.RequestBuilder;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

import java.util.HashMap;
import java.util.Map;

public class AuthHeaderTransformer implements RequestBuilder.HeadersTransformer {

    @Override
    public Map<String, String> transform(Map<String, String> headers) {
        if (headers == null){
            headers = new HashMap<>();
        }

        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        String token = "";
        if (userInfo != null) {
            token = userInfo.token;
        }
        // A missing user or an empty token leaves the map unchanged; SignInterceptor later strips
        // the "Bearer " prefix back off.
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }

        return headers;
    }

}
