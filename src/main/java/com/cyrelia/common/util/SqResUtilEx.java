/*
 * Looks up Android resources by name or by id. Each overload without a Context picks one through
 * getContext and delegates to the matching Context overload. Name lookups go through
 * Resources.getIdentifier in the context's own package, and it returns 0 for an unknown name. The
 * value getters that take a name then pass that 0 on, and Resources throws NotFoundException.
 * Methods ending in Id return resource ids, while ByName and ById return the resolved string,
 * drawable, color int or pixel size.
 */
package com.cyrelia.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class SqResUtilEx {

    /**
     * Uses the activity held by SqAtyRef while it is alive and not finishing, and otherwise the
     * application context.
     */
    private static Context getContext() {
        final Activity activity = SqAtyRef.getInstance().getActivity();
        if(activity == null || activity.isFinishing()){
            return SQContextWrapper.getApplicationContext();
        }
        return activity;
    }

    public static int getId(String name){
        return getId(getContext(), name);
    }

    public static int getStringId(String name){
        return getStringId(getContext(), name);
    }

    public static String getStringByName(String name){
        return getStringByName(getContext(), name);
    }

    /**
     * formatArgs fill the string's format specifiers, so "%1$s" gets the first argument. Unlike
     * the other methods, this one has no Context overload.
     */
    public static String getStringById(int id, Object... formatArgs){
        return getContext().getString(id, formatArgs);
    }

    /**
     * A call with just an id picks this exact overload over the varargs one above.
     */
    public static String getStringById(int id){
        return getStringById(getContext(), id);
    }

    public static String[] getStringArrayByName(String name){
        return getStringArrayByName(getContext(), name);
    }

    public static Drawable getDrawableByName(String name){
        return getDrawableByName(getContext(), name);
    }

    public static Drawable getDrawableById(int id){
        return getDrawableById(getContext(), id);
    }

    public static int getDrawableId(String name){
        return getDrawableId(getContext(), name);
    }


    public static int getLayoutId(String name){
        return getLayoutId(getContext(), name);
    }

    public static int getStyleId(String name){
        return getStyleId(getContext(), name);
    }

    /**
     * Returns the color value, not its id; getColorId gives the id.
     */
    public static int getColorByName(String name){
        return getColorByName(getContext(), name);
    }

    public static int getColorById(int id){
        return getColorById(getContext(), id);
    }

    public static int getColorId(String name){
        return getColorId(getContext(), name);
    }

    /**
     * Returns whole pixels from getDimensionPixelOffset, which truncates, so 10.7px gives 10.
     */
    public static int getDimenByName(String name){
        return getDimenByName(getContext(), name);
    }

    public static int getDimenById(int id){
        return getDimenById(getContext(), id);
    }

    public static int getDimenId(String name){
        return getDimenId(getContext(), name);
    }

    public static int getAnimId(String name){
        return getAnimId(getContext(), name);
    }

    public static int getMenuId(String name){
        return getMenuId(getContext(), name);
    }

    /**
     * Returns the attr resource id, not a resolved attribute value.
     */
    public static int getAttrByName(String name){
        return getAttrByName(getContext(), name);
    }

    /**
     * getIdentifier returns 0 when no resource of this name and type exists.
     */
    public static int getId(Context context, String name){
        return context.getResources().getIdentifier(name,"id", context.getPackageName());
    }

    public static int getStringId(Context context,String name){
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getStringByName(Context context, String name){
        // An unknown name gives id 0 here, and getString(0) throws Resources.NotFoundException.
        return context.getString(getStringId(context,name));
    }

    public static String getStringById(Context context, int id){
        return context.getString(id);
    }

    public static String[] getStringArrayByName(Context context, String name){
        // String arrays are looked up under the "array" type through getStringArrayId.
        return context.getResources().getStringArray(getStringArrayId(context,name));
    }



    public static Drawable getDrawableByName(Context context, String name){
        // No theme is passed, so theme attributes in the drawable are not resolved.
        return ResourcesCompat.getDrawable(context.getResources(), getDrawableId(context,name), null);
    }

    public static Drawable getDrawableById(Context context, int id){
        return ResourcesCompat.getDrawable(context.getResources(), id, null);
    }

    public static int getDrawableId(Context context, String name){
        return context.getResources().getIdentifier(name,"drawable", context.getPackageName());
    }


    public static int getLayoutId(Context context, String name){
        return context.getResources().getIdentifier(name,"layout", context.getPackageName());
    }

    public static int getStyleId(Context context, String name){
        return context.getResources().getIdentifier(name,"style", context.getPackageName());
    }

    public static int getColorByName(Context context, String name){
        return context.getResources().getColor(getColorId(context,name));
    }

    public static int getColorById(Context context, int id){
        return context.getResources().getColor(id);
    }

    public static int getColorId(Context context, String name){
        return context.getResources().getIdentifier(name,"color", context.getPackageName());
    }

    public static int getDimenByName(Context context, String name){
        // Converts to pixels and truncates to an int, like getDimenById below.
        return context.getResources().getDimensionPixelOffset(getDimenId(context,name));
    }

    public static int getDimenById(Context context, int id){
        return context.getResources().getDimensionPixelOffset(id);
    }

    public static int getDimenId(Context context, String name){
        return context.getResources().getIdentifier(name,"dimen", context.getPackageName());
    }

    public static int getAnimId(Context context, String name){
        return context.getResources().getIdentifier(name,"anim", context.getPackageName());
    }

    public static int getMenuId(Context context, String name){
        return context.getResources().getIdentifier(name, "menu", context.getPackageName());
    }
    /**
     * The "array" type covers the entries declared as string-array and integer-array.
     */
    public static int getStringArrayId(Context context, String name){
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getAttrByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }


}
