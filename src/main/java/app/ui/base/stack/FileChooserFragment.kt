/*
 * Fragment that acts as its own LifecycleOwner and handles the permission results and activity
 * results routed to it. Each lifecycle override pushes the matching event into its
 * LifecycleRegistry and invokes every registered LifecycleCallbacks entry. A permission result
 * goes to PermissionHandler when its request code equals a registered ItemLayout's spanSize. An
 * activity result goes to the FileUploader given through setFileUploader, whose callback gets a
 * single Uri or a one-item array.
 */
package app.ui.base.stack

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.navigation.LifecycleCallbacks
import app.screen.ItemLayout
import app.screen.PermissionHandler
import app.ui.DialogManager
import app.webview.FileUploader
import app.webview.MediaScanListener
import java.io.File

class FileChooserFragment : Fragment(), LifecycleOwner {

    companion object

    /**
     * Each lifecycle override invokes these entries, and onDestroy clears the list so none are
     * kept past destruction.
     */
    var lifecycleCallbacks = ArrayList<LifecycleCallbacks>()
    val lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = lifecycleRegistry


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On create, start and resume the registry event is sent before the callbacks run. On
        // pause, stop and destroy the callbacks run first.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        for (callback in lifecycleCallbacks) {
            callback.onDestroy(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (callback in lifecycleCallbacks) {
            callback.onStart(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        lifecycleCallbacks.clear()

    }

    override fun onPause() {
        super.onPause()

        for (callback in lifecycleCallbacks) {
            callback.onCreate2(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        val callbacks = PermissionHandler.callbacks
        // Copies every registered ItemLayout so each spanSize can be compared with the request
        // code. With no match, the result goes to the platform Fragment handler.
        val size = ItemLayout.Registry.byId.size()
        val registered = ArrayList<ItemLayout>()
        for (index in 0 until size) {
            registered.add(ItemLayout.Registry.byId.valueAt(index))
        }
        val handled = registered.any { requestCode == it.spanSize }
        if (handled) {
            PermissionHandler.dispatch(
                    activity = DialogManager.currentActivity!!,
                    requestCode = requestCode,
                    grantResult = grantResults
            )
        } else {
            super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults
            )
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        for (callback in lifecycleCallbacks) {
            callback.onStop(this)
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        for (callback in lifecycleCallbacks) {
            callback.onResume(this)
        }


    }

    override fun onStop() {
        super.onStop()
        for (callback in lifecycleCallbacks) {
            callback.onPause(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

    }



    /**
     * While this is null, onActivityResult returns without doing anything.
     */
    private var fileUploader: FileUploader? = null
    fun setFileUploader(fileUploader: FileUploader){
        this.fileUploader = fileUploader
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fu = this.fileUploader ?: run {
            return
        }
        fu.log.debug("onResult start request=$requestCode resultcode=$resultCode")


        // The fragment registered under this tag has its uploader cleared before the request code
        // is checked. So even a result with another code, which returns next without calling any
        // callback, detaches it.
        val ft = DialogManager.currentActivity?.fragmentManager?.
                findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") as FileChooserFragment
        ft.fileUploader = null

        if (requestCode != 128) return

        var results: Uri? = null
        // A cancelled result, or one where the fallback was used, leaves results null, and the
        // callback below receives null.
        if (resultCode == Activity.RESULT_OK && !fu.fallbackUsed) {
            // A picked file (no capture) leaves capturePath unset.
            val file = File(fu.capturePath ?: "")
            if (file.exists()) {
                results = Uri.fromFile(file)
                // An existing captured file is also passed to the media scanner, which reports to
                // a listener tied to the uploader.
                val mediaScanListener = MediaScanListener(fu)
                val f = File(fu.capturePath)
                if (f.exists()) {
                    MediaScannerConnection.scanFile(
                            fu.context!!, arrayOf(Uri.fromFile(f).toString()), null,
                            mediaScanListener
                    )
                }
            } else if (data != null) {
                results = data.data
            }
        }

        // The single-value callback takes precedence. Only when it is unset does the array
        // callback get a one-item array, or null when there is no result. Each callback is nulled
        // after use so it fires once.
        fu.uploadCallback?.let {
            it.onReceiveValue(results)
            fu.uploadCallback = null
        } ?: run {
            fu.uploadCallbackArray?.let {
                it.onReceiveValue(results?.let { arrayOf(it) })
                fu.uploadCallbackArray = null
            }
        }

        // Reset so the next result is read normally, even after a fallback.
        fu.fallbackUsed = false

    }
}
