/*
 * On a successful feed write, reports a new feed stub to the task's service and may finish the
 * upload; nothing happens without a service or a request.
 */
package stepwise.upload

import callbacks.DefaultCallback

import model.FeedStub

import upload.UploadRequest
import upload.UploadState

class FeedWriteSuccessCallback(val task: FeedWriteTask) : DefaultCallback() {

    override fun onSuccess(data: Any?) {
        task.run {
            return@run service?.run {
                // The request must be an UploadRequest, or the cast below throws.
                request?.let { request ->
                    request as UploadRequest
                    onFeedWritten(FeedStub())
                    // onUploadDone runs only if the state is already DONE.
                    if (request.state == UploadState.DONE)
                        onUploadDone(request)
                }
            }
        }
    }
}
