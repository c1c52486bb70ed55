package app.screen

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import app.webview.PermissionType

/**
 * Runtime permissions for the SDK's screens. A request goes through the hidden lifecycle fragment,
 * whose result comes back to dispatch; its request code is registered as an ItemLayout span size.
 */
class PermissionHandler {

    fun isGranted(context: Context?, type: PermissionType): Boolean {
        if (context == null) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return context.checkSelfPermission(type.permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs the action at once when the permission is held, otherwise after the user answers,
     * whatever the answer; the action itself offers less without the permission.
     */
    fun requestPermission(activity: Activity, type: PermissionType, action: () -> Unit) {
        val fragment = activity.fragmentManager.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
        if (isGranted(activity, type) || fragment == null) {
            action()
            return
        }
        val requestCode = REQUEST_CODE_BASE + type.ordinal
        callbacks.put(requestCode, action)
        ItemLayout.Registry.byId.put(requestCode, RequestLayout(requestCode, type))
        fragment.requestPermissions(arrayOf(type.permission), requestCode)
    }

    private class RequestLayout(private val requestCode: Int, private val type: PermissionType) : ItemLayout {
        override fun getViewType() = type.ordinal
        override fun getTags() = arrayOf(type.permission)
        override fun getSpanSize() = requestCode
        override fun getOrder() = 0
    }

    companion object {
        private const val REQUEST_CODE_BASE = 200

        @JvmField
        val instance = PermissionHandler()

        @JvmField
        val callbacks = SparseArray<() -> Unit>()

        @JvmStatic
        fun dispatch(activity: Activity, requestCode: Int, grantResult: IntArray) {
            val action = callbacks.get(requestCode) ?: return
            callbacks.remove(requestCode)
            ItemLayout.Registry.byId.remove(requestCode)
            if (!activity.isFinishing) action()
        }
    }
}
