/*
 * Static helpers that check runtime permissions and split a request's results into granted and
 * denied lists by index.
 */
package com.cyrelia.common.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    static boolean isGrantedPermissions(Context context, List<String> permissions) {
        // An empty list counts as not granted rather than vacuously granted.
        if (permissions.isEmpty()) {
            return false;
        }
        for (String permission : permissions) {
            if (!isGrantedPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGrantedPermission(Context context, String permission) {
        // Android 6.0 以下直接返回 true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> getGrantedPermissions(
            List<String> permissions, int[] grantResults) {
        List<String> items = new ArrayList<>();
        // The lists are paired by index and the loop runs for the length of grantResults;
        // permissions [A, B] with results [GRANTED, DENIED] give [A], and a shorter permissions
        // list throws IndexOutOfBoundsException.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                items.add(permissions.get(i));
            }
        }
        return items;
    }

    static List<String> getDeniedPermissions(
            List<String> permissions, int[] grantResults) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            // Uses the same index pairing as getGrantedPermissions, keeping only PERMISSION_DENIED
            // entries.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                items.add(permissions.get(i));
            }
        }
        return items;
    }

    static <T> ArrayList<T> asArrayList(T... array) {
        // A null or empty array yields an empty, mutable list; otherwise the list is presized to
        // the array length.
        int size = array != null ? array.length : 0;
        ArrayList<T> list = new ArrayList<>(size);
        if ((array == null) || (array.length == 0)) {
            return list;
        }
        for (T item : array) {
            list.add(item);
        }
        return list;
    }

}
