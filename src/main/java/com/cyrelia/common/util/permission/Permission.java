/*
 * Permission name strings in the android.permission form that checkSelfPermission expects.
 */
package com.cyrelia.common.util.permission;

public class Permission {

    public final static String ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION";

    public final static String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
}
