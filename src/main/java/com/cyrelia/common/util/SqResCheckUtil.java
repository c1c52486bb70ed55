/*
 * Logs every resource in one fixed package's generated R class, as a debugging check of the
 * resource setup. check() posts the work to a ThreadHelper thread and loads that R class by name.
 * checkR then looks up a fixed list of nested type classes, and check(Class) reads each static int
 * field. The string, color and dimen values are resolved through the application Resources, ids
 * are looked up again by name, and the remaining types are only logged by field name. Failures are
 * logged per type or per field, and the loop moves on.
 */
package com.cyrelia.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;

import java.lang.reflect.Field;

/**
 * 资源检查工具类
 */
public class SqResCheckUtil {
    /**
     * 检查R资源配置问题
     */
    public static void check(){
        // The scan runs off the caller's thread, and a missing R class is logged instead of being
        // thrown to the caller.
        ThreadHelper.getInstance().postThread(() -> {
            try {
                checkR(Class.forName("com.privoza.official.R"));
            } catch (Exception e) {
                Log.e("sq_sdk", "【Res】", e);
            }
        });
    }

    /**
     * 检查R资源配置问题
     * @param clazz 检查类
     */
    public static void checkR(Class<?> clazz) {
        // Types an app doesn't define, such as animator, have no nested class. The lookup below
        // then throws ClassNotFoundException, which is logged before the next type is tried.
        final String[] subTypes = {"anim", "animator", "attr", "bool", "color", "dimen", "drawable", "id", "integer", "interpolator", "layout", "string", "style", "styleable", "xml"};
        for (String subType : subTypes) {
            try {
                // Nested classes use '$' in their binary name, for example R$string.
                final Class<?> resSubClazz = Class.forName(clazz.getName() + "$" + subType);
                check(resSubClazz);
            } catch (ClassNotFoundException e) {
                Log.e("sq_sdk", "【Res】", e);
            }
        }
    }

    /**
     * 逐个输出某类资源的字段及其解析值
     * @param clazz R的资源子类
     */
    public static void check(Class<?> clazz) {
        SqLogUtil.v("【Res】" + clazz.getName());
        // Styleable classes also hold int array fields, which getInt could not read, so the whole
        // class is skipped.
        if ("styleable".equals(clazz.getSimpleName())) {
            SqLogUtil.v("【Res】忽略" + clazz.getSimpleName());
            return;
        }
        final Context context = SQContextWrapper.getApplicationContext();
        for (Field field : clazz.getDeclaredFields()) {
            final String resName = field.getName();
            int id;
            try {
                // Fields are static, so no receiver is passed. A field that isn't an int throws
                // here and is skipped with a log entry.
                id = field.getInt(null);
            } catch (Exception e) {
                Log.e("sq_sdk", "【Res】无法获取" + clazz.getSimpleName() + " " + resName + "的资源id");
                continue;
            }
            final Resources resources = context.getResources();
            try {
                switch (clazz.getSimpleName()) {
                    case "string":
                        SqLogUtil.v("【Res string】" + field.getName() + " = " + resources.getString(id));
                        break;
                    case "color":
                        // The color is logged as its packed ARGB int in decimal.
                        SqLogUtil.v("【Res color】" + field.getName() + " = " + resources.getColor(id));
                        break;
                    case "dimen":
                        // getDimension gives the value in pixels as a float.
                        SqLogUtil.v("【Res dimen】" + field.getName() + " = " + resources.getDimension(id));
                        break;
                    case "id":
                        // Logs the id found by name in the context's package rather than the field
                        // value. A result of 0 means the name does not resolve there.
                        SqLogUtil.v("【Res id】" + field.getName() + " = " + resources.getIdentifier(resName, "id", context.getPackageName()));
                        break;
                    default:
                        SqLogUtil.v("【Res " + clazz.getSimpleName() + "】" + field.getName());
                }
            } catch (Exception e) {
                // Catches, for example, Resources.NotFoundException when the id doesn't exist in
                // the context's resources.
                Log.e("sq_sdk", "【Res】无法解析" + clazz.getSimpleName() + " " + field.getName() + "=" + id, e);
            }
        }
    }
}
