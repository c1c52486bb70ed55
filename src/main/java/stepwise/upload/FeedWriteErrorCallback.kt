/*
 * On a failed feed write, shows the usual error toast, then reports the step failed to the task's
 * service, if any.
 */
package stepwise.upload

import app.error.ApiCallExceptionHandler

class FeedWriteErrorCallback(val task: FeedWriteTask) : ApiCallExceptionHandler() {

    override fun showErrorToast(code: Int, subCode: Int, errorMessage: String) {
        super.showErrorToast(code, subCode, errorMessage)
        task.run {
            return@run service?.run {
                onStepFailed(request, "Write Failed")
            }
        }
    }
}
