/*
 * Callback for permission results; onDenied does nothing unless an implementer overrides it.
 */
package com.cyrelia.common.util.permission;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {

    }
}
