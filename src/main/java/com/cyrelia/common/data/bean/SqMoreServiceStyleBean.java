/*
 * Static holder for the ordered list of extra service types, parsed from the type array under
 * account_style. A default of four types is used while nothing, or an empty list, has been parsed.
 */
package com.cyrelia.common.data.bean;

import androidx.annotation.NonNull;

import com.cyrelia.common.base.MoreServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqMoreServiceStyleBean {
    private static final List<MoreServiceType> DEFAULT = new ArrayList<MoreServiceType>();
    private static List<MoreServiceType> sMoreServiceTypeList;

    static {
        //初始化默认支持的服务类型，注意顺序
        DEFAULT.add(MoreServiceType.RESET_PWD);
        DEFAULT.add(MoreServiceType.BIND_PHONE);
        DEFAULT.add(MoreServiceType.BIND_EMAIL);
        DEFAULT.add(MoreServiceType.TERMS);
    }

    public static List<MoreServiceType> getMoreServiceTypeList() {
        // The default list object itself is returned, not a copy.
        return (sMoreServiceTypeList == null || sMoreServiceTypeList.isEmpty()) ? DEFAULT : sMoreServiceTypeList;
    }

    public static void parse(JSONObject object) {
        // A missing object, section or array leaves the earlier list untouched.
        if (object == null) {
            return;
        }
        final JSONObject account_style = object.optJSONObject("account_style");
        if (account_style == null) {
            return;
        }
        final JSONArray type = account_style.optJSONArray("type");
        if (type == null) {
            return;
        }
        final List<MoreServiceType> list = new ArrayList<>();
        for (int i = 0; i < type.length(); i++) {
            // Entries are lowercased with Locale.ROOT before lookup, so the letter case in the
            // config does not change the lookup key.
            final MoreServiceType moreServiceType = MoreServiceType.get(type.optString(i).toLowerCase(Locale.ROOT));
            // Duplicates keep their first position and UNKNOWN entries are skipped, e.g. [a, b, a]
            // keeps a then b.
            if (!list.contains(moreServiceType) && moreServiceType != MoreServiceType.UNKNOWN) {
                list.add(moreServiceType);
            }
        }
        // The new list replaces the old one whole. If every entry was skipped it is empty, and the
        // getter falls back to the default.
        sMoreServiceTypeList = list;
    }

    @NonNull
    @Override
    public String toString() {
        return getMoreServiceTypeList().toString();
    }

}
