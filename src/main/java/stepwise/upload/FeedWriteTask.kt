/*
 * Posts a feed detail as one step of a stepwise upload. shouldRun checks and caches the request,
 * and it must have returned true before doInBackground runs, since doInBackground reads the cached
 * detail. doInBackground only enqueues the write and returns the request at once. The success and
 * error callbacks later report the outcome to the service.
 */
package stepwise.upload

import app.context.AppGlobals
import app.login.platform.SourceKind

import callbacks.ApiClientHolder

import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService

import config.TimeoutConfig

import upload.FeedDetailProvider
import upload.UploadBase
import upload.UploadState

class FeedWriteTask(parentService: NNGStepwiseTaskService, postingPhase: UploadState) : StepwiseUploadTask(parentService, postingPhase) {

    lateinit var apiAware: FeedDetailProvider

    override fun shouldRun(data: UploadBase?): Boolean {
        // This is stored before any check, so request is set even when the step is skipped.
        request = data
        if (data !is FeedDetailProvider)
            return false

        apiAware = data

        if (apiAware.feedDetail == null)
            return false

        if (request.state == UploadState.CANCEL)
            return false

        return true
    }

    override fun execute() {
    }

    override fun doInBackground(vararg params: UploadBase): UploadBase {
        val feed = apiAware.feedDetail
        val model = AppGlobals.globalModel
        val credentials = model.getCredentials(SourceKind.NNG)
        // The feed is written to the lounge that the NNG credentials name.
        val accessToken = credentials.platformId
        ApiClientHolder.getInstance().create(NNGCommunityService::class.java, TimeoutConfig.DEFAULT)
                .writeFeed(accessToken, feed)?.enqueue(FeedWriteSuccessCallback(this), FeedWriteErrorCallback(this))
        return request
    }
}
