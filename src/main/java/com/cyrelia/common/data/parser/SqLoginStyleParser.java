/*
 * Reads the login_style object of a JSON object into a SqLoginStyleBean holding enable, feature
 * and a login type list.
 */
package com.cyrelia.common.data.parser;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.SqLoginStyleBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqLoginStyleParser {
    /**
     * Returns null for a null json or a missing login_style. A missing type array still returns
     * the bean with enable and feature set (false and 0 when absent) but no type list assigned.
     */
    public static SqLoginStyleBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        SqLoginStyleBean result = new SqLoginStyleBean();


        JSONObject loginStyle = json.optJSONObject("login_style");
        if (loginStyle == null) {
            return null;
        }

        result.mEnable = loginStyle.optBoolean("enable");
        result.mFeature = loginStyle.optInt("feature");


        JSONArray array = loginStyle.optJSONArray("type");
        if (array == null) {
            return result;
        }

        List<LoginType> typeArray = new ArrayList<>();
        // Entries are lower-cased with Locale.ROOT before lookup, so "Google" and "GOOGLE" resolve
        // to the same type and the second is skipped. UNKNOWN results are dropped, and first-seen
        // order is kept.
        for (int i = 0; i < array.length(); i++) {
            LoginType type = LoginType.get(array.optString(i).toLowerCase(Locale.ROOT));
            if (typeArray.contains(type)) {
                continue;
            }

            if (LoginType.UNKNOWN.equals(type)) {
                continue;
            }

            typeArray.add(type);
        }
        result.setLoginTypeList(typeArray);

        return result;
    }
}
