/*
 * Handles one photo's upload response. Unless the request was cancelled, it swaps that photo's
 * local URI content for the uploaded photo's metadata and notifies the service. An empty response
 * reports failure instead.
 */
package stepwise.upload

import callbacks.DefaultCallback

import com.navercorp.nng.android.sdk.api.entity.community.MetaData
import com.navercorp.nng.android.sdk.api.entity.community.PhotoContent
import com.navercorp.nng.android.sdk.api.entity.photo.PhotoUploadResponse

import upload.ContentHolder
import upload.UploadState

class PhotoUploadSuccessCallback(val uploadTask: PhotoUploadTask, val photoKey: String) : DefaultCallback() {
    override fun onSuccess(data: Any?) {

        val res = (data as List<PhotoUploadResponse>)
        // A cancelled request is dropped silently, so neither success nor failure is reported.
        if (uploadTask.request.state == UploadState.CANCEL) {
            return
        }
        if (res.isNotEmpty()) {
            uploadTask.photoAware = (uploadTask.request as ContentHolder)
            uploadTask.photoAware.photoContents.remove(photoKey)
            // Only the first response is used; its size, file name, URL and image type make up the
            // replacement content.
            uploadTask.photoAware.replaceContent(photoKey, PhotoContent(MetaData(res[0].width, res[0].height), res[0].fileName, res[0].url, res[0].imageType))
            uploadTask.service?.onPhotoUploaded(uploadTask.request)
        } else {
            uploadTask.service?.onStepFailed(uploadTask.request, "Upload Fail")
        }
    }
}
