package stepwise.upload

import app.error.ApiCallExceptionHandler

/**
 * Checks service for null before forwarding a failed upload; with no service, only the base
 * handling runs.
 */
class PhotoUploadErrorCallback(val task: PhotoUploadTask) : ApiCallExceptionHandler() {

    override fun showErrorToast(code: Int, subCode: Int, errorMessage: String) {
        super.showErrorToast(code, subCode, errorMessage)
        task.run {
            return@run service?.run {
                onStepFailed(request, "Upload Fail")
            }
        }
    }
}
