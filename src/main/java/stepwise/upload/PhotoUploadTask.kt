/*
 * Uploads each local photo of a request as one step of a stepwise upload. shouldRun caches the
 * request as a ContentHolder and runs the step only when photoCount, which counts PhotoUriContent
 * entries, is at least one; photoAware must be set this way before doInBackground. doInBackground
 * starts one asynchronous upload per entry and passes the entry's key to
 * PhotoUploadSuccessCallback, so the response replaces that same entry. It returns the request
 * without waiting.
 */
package stepwise.upload

import app.context.AppGlobals
import app.login.platform.SourceKind
import app.net.FileRequestBody

import callbacks.ApiClientHolder

import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.api.service.nng.NNGPhotoInfraService
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService

import config.TimeoutConfig

import android.content.ContentResolver
import android.provider.MediaStore

import okhttp3.MultipartBody

import upload.ContentHolder
import upload.UploadBase
import upload.UploadState

class PhotoUploadTask(val parentService: NNGStepwiseTaskService, postingPhase: UploadState) : StepwiseUploadTask(parentService, postingPhase) {

    lateinit var photoAware: ContentHolder
    var photoCount = 0

    override fun execute() {
        service?.runNextStep(request)
    }

    override fun shouldRun(data: UploadBase?): Boolean {
        // This is set before the checks, so request holds the data even when the step is skipped.
        request = data
        if (data !is ContentHolder)
            return false
        if (data.state == UploadState.CANCEL)
            return false
        photoAware = data
        // Only PhotoUriContent values add to photoCount; null values and other content types are
        // ignored.
        for (k in photoAware.photoContents.keys) {
            val c = photoAware.photoContents[k]
            if (c != null && c is PhotoUriContent) {
                photoCount++
            }
        }
        if (photoCount >= 1)
            return true
        return false
    }

    override fun doInBackground(vararg params: UploadBase): UploadBase {
        // Each key is visited, and entries that are not PhotoUriContent are skipped without an
        // upload.
        if (photoAware.photoContents.isNotEmpty()) {
            (photoAware.photoContents.keys).forEach { key ->
                val content = photoAware.photoContents[key] as? PhotoUriContent ?: return@forEach
                val uri = content.photoUri

                if (uri != null) {
                    val model = AppGlobals.globalModel
                    var photoBody: MultipartBody.Part? = null
                    val resolver: ContentResolver = parentService.contentResolver
                    // The URI's display name is read from the content resolver and used as the
                    // multipart file name.
                    val cursor = resolver.query(uri, null, null, null, null)
                    // When the query returns null or no row, photoBody stays null and uploadFile
                    // is still called with it.
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            with(cursor) {
                                val fileName = getString(getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                                val requestBody = FileRequestBody(uri, resolver, "file")
                                photoBody = MultipartBody.Part.createFormData("file", fileName, requestBody)
                                close()
                            }
                        } else {
                            cursor.close()
                        }
                    }

                    val photoService = ApiClientHolder.getInstance().create(NNGPhotoInfraService::class.java, TimeoutConfig.DEFAULT)
                    model.getCredentials(SourceKind.NNG)
                    photoService.uploadFile(photoBody)?.enqueue(PhotoUploadSuccessCallback(this@PhotoUploadTask, key), PhotoUploadErrorCallback(this@PhotoUploadTask))

                } else {
                    // A photo entry without a URI fails the step, while the remaining entries keep
                    // uploading.
                    service?.onStepFailed(request, "Photo Not Exist")
                }
            }
        }
        return request
    }
}
