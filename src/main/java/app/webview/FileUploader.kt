/*
 * Bridges WebView file-input requests to Android file pickers and capture apps. A request enters
 * through showFileChooser or uploadFile, which picks a permission (microphone or camera) from the
 * accept type and capture hint, asks for it, and then calls openChooser in the grant callback.
 * openChooser picks an intent by MIME type through mimeActions and otherwise falls back to
 * launchDefaultChooser. Each launch goes through startActivityWithFragment, which starts the
 * intent for a result from a FileChooserFragment found by tag. The fields keep the pending web
 * callback and the camera output path across the launched activity.
 */
package app.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.cyrelia.social.navergame.R

import app.log.TagLogger
import app.screen.PermissionHandler
import app.ui.DialogManager
import app.ui.base.stack.FileChooserFragment

import java.io.File

/**
 * context is cast to Activity by uploadFile, requestCameraThenOpen and the fallback launch, so it
 * must be an Activity for those paths to work.
 */
class FileUploader(var context: Context?) {

	/**
	 * Contract for a host that forwards WebChromeClient's onShowFileChooser; the Boolean is
	 * returned to the WebView as that callback's result.
	 */
	interface ShowFileChooserListener {
		fun onShowFileChooser(
			webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
			fileChooserParams: WebChromeClient.FileChooserParams?
		): Boolean
	}

	@JvmField
	val log = TagLogger.create("WebViewFileUploader")

	/**
	 * Multi-URI callback stored by showFileChooser before any chooser is launched.
	 */
	var uploadCallbackArray: ValueCallback<Array<Uri>>? = null

	/**
	 * Single-URI callback stored by openChooser; it is null when openChooser is reached through
	 * uploadFile, which passes null.
	 */
	var uploadCallback: ValueCallback<Uri>? = null

	/**
	 * Set to true only when the fragment launch throws ActivityNotFoundException and the activity
	 * launch is tried; nothing here resets it.
	 */
	var fallbackUsed = false

	/**
	 * Absolute path of the file the camera app is told to write; each createCameraIntent call
	 * overwrites it with a new timestamped name.
	 */
	var capturePath: String? = null

	fun launchDefaultChooser() {
		// Requires a FileChooserFragment under the tag "LIFECYCLE_FRAGMENT_TAG" on
		// DialogManager.currentActivity; if the activity, its fragment manager or the fragment is
		// missing, the non-null cast throws.
		val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
			DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
		else null) as FileChooserFragment
		fragment.setFileUploader(this)

		startActivityWithFragment(fragment, createCaptureChooserIntent())
	}

	@SuppressLint("NewApi")
	fun createCameraIntent(): Intent {
		val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		val path =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                log.debug("createCameraIntent start nougat")
                val privatePath =
                    context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
                capturePath = privatePath + File.separator + System.currentTimeMillis() + ".jpg"
                FileProvider.getUriForFile(
                    context!!, "${context!!.packageName}.provider", File(capturePath!!)
                )
            } else {
                log.debug("createCameraIntent start nougat")
                var externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                // Without the storage permission the public DCIM folder is replaced by the parent
                // of the app's external files directory; either way the photo lands in a
                // "browser-photos" subfolder named like 12345.jpg.
                if (!PermissionHandler.instance.isGranted(context, PermissionType.STORAGE)) {
                    externalDataDir = context!!.getExternalFilesDir(null)?.parentFile
                }

                val file = File(externalDataDir.absolutePath + File.separator + "browser-photos")
                file.mkdirs()
                capturePath = file.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
                Uri.fromFile(File(capturePath!!))
            }
        log.debug("createCameraIntent end path=$path")
        // EXTRA_OUTPUT makes the capture app write the full image to this URI, which matches
        // capturePath.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, path)
		return captureIntent
	}

	fun createGetContentIntent(mime: String): Intent {
		val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
		// CATEGORY_OPENABLE limits results to content that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.type = mime
		return intent
	}

	/**
	 * The given intents become extra entries through EXTRA_INITIAL_INTENTS only; callers add the
	 * main EXTRA_INTENT afterwards.
	 */
	fun createChooserIntent(vararg intent: Intent): Intent {
		val chooser = Intent(Intent.ACTION_CHOOSER)
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intent)
		chooser.putExtra(Intent.EXTRA_TITLE, "Select File")
		return chooser
	}

	fun startActivityWithFragment(fragment: Fragment, chooserIntent: Intent) {
		log.debug("startActivityWithFragment start")
		try {
            // 128 is the request code for file selection
            fragment.startActivityForResult(chooserIntent, 128)
		} catch (e: ActivityNotFoundException) {
			// The retry launches a fresh capture chooser from the activity, not the original
			// intent, so its result goes to the activity rather than the fragment.
			try {
				fallbackUsed = true
				// Fall back to starting the capture chooser from the activity
                val activity = context as Activity?
				activity!!.startActivityForResult(createCaptureChooserIntent(), 128)
			} catch (e2: ActivityNotFoundException) {
                Toast.makeText(context, R.string.common_msg_error_upload_file_failed, Toast.LENGTH_LONG).show()
            }
		} catch (e: Exception) {
			// Any other launch error is printed and swallowed, so no picker opens.
			e.printStackTrace()
		}
	}

	/**
	 * Handle Web View 5.0
	 *
	 * @param callback    file path callback
	 * @param fileChooserParams file chooser parameters
	 * @return true
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	fun showFileChooser(
		callback: ValueCallback<Array<Uri>>?,
		fileChooserParams: WebChromeClient.FileChooserParams?
	): Boolean {
		log.debug("onShowFileChooser")
		uploadCallbackArray = callback
		// With null params only the callback is stored, and true is still returned.
		if (fileChooserParams != null) {
			if (fileChooserParams.isCaptureEnabled) {
				// With capture on, the first accept type picks the hint: "image/png" gives camera,
				// "video/mp4" camcorder, "audio/ogg" microphone, and anything else filesystem.
				val filterType =
					if ((fileChooserParams.acceptTypes != null)) fileChooserParams.acceptTypes[0] else "*/*"
				uploadFile(
					null, filterType,
					if (filterType.startsWith("image")) "camera"  //Can call only the camera interface IMAGE_CAPTURE
					else if (filterType.startsWith("video")) "camcorder" else if (filterType.startsWith("audio")) "microphone" else "filesystem"
				)
			} else {
				val filterType =
					if ((fileChooserParams.acceptTypes != null && fileChooserParams.acceptTypes.size != 0)) fileChooserParams.acceptTypes[0] else "*/*"
				uploadFile(null, filterType, null)
			}
		}
		return true
	}

	/**
	 * Opens a chooser for the given accept and capture types
	 *
	 * @param callback    file path callback
	 * @param acceptType  is accepted by MIME type
	 * @param captureType requested capture source
	 */
	fun openChooser(
		callback: ValueCallback<Uri>?,
		acceptType: String?,
		captureType: String?
	) {
		log.debug("openChooser start")
		
		var acceptType: String? = acceptType
		var captureType: String? = captureType
		
		// With no accept type and no capture hint, an all-types get-content intent is wrapped in
		// the system chooser and the method returns early.
		if (acceptType == null && captureType == null) {
			uploadCallback = callback
			val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
				DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
			else null) as FileChooserFragment
			fragment.setFileUploader(this)
			startActivityWithFragment(fragment, Intent.createChooser(createGetContentIntent("*/*"), "Select File"))
			return
		} else if (acceptType != null) {
			val isEmpty: Boolean = acceptType.trim { it <= ' ' }.isEmpty()
			acceptType = if ((isEmpty)) "*/*" else acceptType
		} else {
			acceptType = "*/*"
		}
		val content: Array<String> =
			acceptType.split(";").toTypedArray()
		val mime: String = content[0]

        var theCaptureType = captureType
        if (captureType == null || captureType.isEmpty()) {
            theCaptureType = "filesystem"
        } else {
			theCaptureType = captureType
		}
		if ("filesystem" == captureType) {
			content.forEach {
				val bykey = it.split("=").toTypedArray()
				if (bykey.size == 2) {
					if (("capture" == bykey[0])) {
						theCaptureType = bykey[1]
					}
				}
			}
		}
		uploadCallback = callback
		when (mimeActions[mime]) {
			"selectImage" -> {
				log.debug("selectImage start")
				// Without camera permission the user only gets a get-content picker for this MIME
				// type.
				if (!PermissionHandler.instance.isGranted(context, PermissionType.CAMERA)) {
					val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
						DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
					else null) as FileChooserFragment
					fragment.setFileUploader(this)
					startActivityWithFragment(fragment, createGetContentIntent(mime))
					return
				}
				var typeIntent = createCameraIntent()

				// Unless capture=camera, offer the camera together with file selection
				if ("camera" != theCaptureType) {
					// The camera intent becomes the extra entry and get-content for the MIME type
					// becomes the main intent of the chooser.
					typeIntent = createChooserIntent(typeIntent)
					typeIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(mime))
				}
				val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
					DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
				else null) as FileChooserFragment
				fragment.setFileUploader(this)
				startActivityWithFragment(fragment, typeIntent)
				return
			}
			"selectVideo" -> {
                if (!PermissionHandler.instance.isGranted(context, PermissionType.CAMERA)) {
                    val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
                        DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
                    else null) as FileChooserFragment
                    fragment.setFileUploader(this)
                    startActivityWithFragment(fragment, createGetContentIntent(mime))
                    return
                }

				var videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

				// Unless capture=camcorder, offer the camcorder together with file selection
				if ("camcorder" != theCaptureType) {
					videoIntent = createChooserIntent(videoIntent)
					videoIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(mime))
				}
				val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
					DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
				else null) as FileChooserFragment
				fragment.setFileUploader(this)
				startActivityWithFragment(fragment, videoIntent)
				return
			}
			"selectAudio" -> {
				// Unlike the image and video branches, this branch launches without checking a
				// permission.
				var audioIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
				// Unless capture=microphone, offer the sound recorder together with file selection
				if ("microphone" != theCaptureType) {
					audioIntent = createChooserIntent(audioIntent)
					audioIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(mime))
				}
				val fragment = (if (DialogManager.currentActivity?.fragmentManager != null)
					DialogManager.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
				else null) as FileChooserFragment
				fragment.setFileUploader(this)
				startActivityWithFragment(fragment, audioIntent)
				return
			}
		}
		launchDefaultChooser()
	}

	/**
	 * Builds a chooser with the capture intents whose permissions are granted
	 *
	 * @return intent
	 */
	fun createCaptureChooserIntent(): Intent {
		val intent = Intent(Intent.ACTION_GET_CONTENT)
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.type = "*/*"
		var typeIntent: Intent? = null
		val permissionHandler = PermissionHandler.instance

        // Camera alone offers photo and video capture, microphone alone offers sound recording,
        // and both offer all three. createCameraIntent also refreshes capturePath.
        val isVideoCaptureAllowed = permissionHandler.isGranted(context, PermissionType.CAMERA)
        val isSoundCaptureAllowed = permissionHandler.isGranted(context, PermissionType.MIC)

        if (isVideoCaptureAllowed && !isSoundCaptureAllowed) {
            typeIntent = createChooserIntent(createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else if (!isVideoCaptureAllowed && isSoundCaptureAllowed) {
            typeIntent = createChooserIntent(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        } else if (isVideoCaptureAllowed && isSoundCaptureAllowed) {
			typeIntent = createChooserIntent(
				createCameraIntent(),
				Intent(MediaStore.ACTION_VIDEO_CAPTURE),
				Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
			)

		}
		// putExtra returns the intent, so the elvis only fires when neither permission is granted
		// and typeIntent is null; a plain all-types get-content intent is returned then.
		typeIntent?.putExtra(Intent.EXTRA_INTENT, intent) ?: return createGetContentIntent("*/*")
		return typeIntent
	}

	fun requestCameraThenOpen(
		callback: ValueCallback<Uri>?,
        acceptType: String?,
		captureType: String?
	) {
        // The chooser opens only inside the permission callback, after the request has been
        // handled.
        val activity = context as Activity
        val permissionHandler = PermissionHandler.instance
        permissionHandler.requestPermission(activity, PermissionType.CAMERA) {
            openChooser(callback, acceptType, captureType)
        }
	}

	/**
	 * The callback argument is not passed on; each path calls openChooser with null.
	 */
	fun uploadFile(
		callback: ValueCallback<Uri?>?,
		acceptType: String?,
		captureType: String?
	) {
		log.debug("uploadFile start")

		val activity = context as Activity

		if (acceptType != null && acceptType.isNotEmpty()) {
            if (acceptType == "audio/*" || (captureType?.let {
					it == "microphone"
				} ?: false)) {
				// Audio: request the microphone permission first
                PermissionHandler.instance.requestPermission (activity, PermissionType.MIC) {
					openChooser(null, acceptType, captureType)
				}
				return
            } else if (
				acceptType == "video/*" || acceptType == "image/*" ||
				(captureType?.let { it == "camera" || it == "camcorder" } ?: false)
			) {
				// Image or video: request the camera permission first
				PermissionHandler.instance.requestPermission(activity, PermissionType.CAMERA) {
					openChooser(null, acceptType, captureType)
				}
				return
			} else if (acceptType == "*/*") {
			}
		}

		requestCameraThenOpen(null, acceptType, captureType)
	}

	companion object {

		init {
			TagLogger.create("WebViewFileUploader")
		}

		/**
		 * Keys are exact MIME strings matched by openChooser; only the values selectImage,
		 * selectVideo and selectAudio have branches there. The map is mutable, so any change to it
		 * changes routing for every instance.
		 */
		@JvmField
		var mimeActions: MutableMap<String, String> = hashMapOf(
			Pair("*/*", "selectAll"),
			Pair("image/*", "selectImage"),
			Pair("video/*", "selectVideo"),
			Pair("audio/*", "selectAudio")
		)
    }

}
