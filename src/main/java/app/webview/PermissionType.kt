package app.webview

import android.Manifest

/**
 * Runtime permissions that a file upload from a web page may need.
 */
enum class PermissionType(val permission: String) {
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA),
    MIC(Manifest.permission.RECORD_AUDIO),
}
