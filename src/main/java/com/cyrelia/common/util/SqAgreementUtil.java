/*
 * Shows an agreement page in a dialog, first making sure its URL carries a lang parameter built
 * from the app's current language and country.
 */
package com.cyrelia.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.sq.sdk.tool.util.DeviceUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.ui.dialog.AgreementBottomDialog;
import com.cyrelia.common.ui.dialog.AgreementDialog;

import java.util.HashMap;
import java.util.Map;

public class SqAgreementUtil {

    public static String SHOW_IN_CENTER = "center";
    public static String SHOW_IN_BOTTOM = "bottom";

    public static void onAgreementClick(String url, String showPosition, Activity activity) {
        String location = buildAgreementUrl(url);
        SqLogUtil.e("当前弹框地址最终：" + location + " , location = " + showPosition);
        // The bottom dialog is used only when the screen is portrait and the position is exactly
        // "bottom"; every other case, including null or "center", uses the centred
        // AgreementDialog.
        if(DeviceUtils.isScreenOrientationPortrait(activity) && !TextUtils.isEmpty(showPosition) && SHOW_IN_BOTTOM.equals(showPosition)) {
            AgreementBottomDialog.newInstance(location).showAllowingStateLoss(activity.getFragmentManager(), "AgreementBottomDialog");
        }else {
            AgreementDialog.newInstance(location).showAllowingStateLoss(activity.getFragmentManager(), "AgreementDialog");
        }
    }

    public static String buildAgreementUrl(String url) {
        String location = url;
        // Null or empty URLs are returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> params = new HashMap<>();
            // This is a substring match on the whole URL, so the parameter is added only when
            // "lang" appears nowhere in it.
            if (!url.contains("lang")) {
                params.put("lang", SqLanguageUtil.getLanguageAndCountry(SQContextWrapper.getApplicationContext()));
                location = UrlUtil.constructUrlParam(url, params);
            }
        }
        return location;
    }
}
