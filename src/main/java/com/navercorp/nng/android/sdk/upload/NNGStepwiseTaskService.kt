package com.navercorp.nng.android.sdk.upload

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.log.TagLogger
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import model.FeedStub
import stepwise.upload.FeedWriteTask
import stepwise.upload.PhotoUploadTask
import upload.ContentHolder
import upload.UploadBase
import upload.UploadRequest
import upload.UploadState

/**
 * Writes a feed in steps: the UploadRequest given in the start intent has its device photos
 * uploaded first (each replaced by the stored photo), then the feed is written. One request at a
 * time; the service stops when the request is done or has failed.
 */
class NNGStepwiseTaskService : Service() {

    private val logger = TagLogger.create("NNGStepwiseTaskService")

    var request: UploadBase? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val upload = intent?.getParcelableExtra<UploadRequest>(EXTRA_UPLOAD_REQUEST)
        if (upload == null) {
            stopSelf(startId)
        } else {
            request = upload
            runNextStep(upload)
        }
        return START_NOT_STICKY
    }

    /**
     * Runs the step after the request's current one; a photo step with no photo hands straight
     * back here.
     */
    fun runNextStep(request: UploadBase) {
        when (request.state) {
            UploadState.READY -> {
                moveTo(request, UploadState.PHOTO_UPLOAD)
                val task = PhotoUploadTask(this, UploadState.PHOTO_UPLOAD)
                if (task.shouldRun(request)) task.execute(request) else task.execute()
            }
            UploadState.PHOTO_UPLOAD -> {
                moveTo(request, UploadState.API_CALL)
                val task = FeedWriteTask(this, UploadState.API_CALL)
                if (task.shouldRun(request)) task.execute(request) else onStepFailed(request, "Write Failed")
            }
            else -> logger.debug("no step after %s", request.state)
        }
    }

    /**
     * A photo was uploaded; once none is left on the device, the feed is written.
     */
    fun onPhotoUploaded(request: UploadBase) {
        val photos = (request as? ContentHolder)?.photoContents ?: return
        if (request.state == UploadState.PHOTO_UPLOAD && photos.values.none { it is PhotoUriContent }) {
            runNextStep(request)
        }
    }

    /**
     * The feed was written.
     */
    fun onFeedWritten(feed: FeedStub) {
        request?.let { moveTo(it, UploadState.DONE) }
    }

    /**
     * The request is done.
     */
    fun onUploadDone(request: UploadBase) {
        logger.debug("upload done: %s", request.history)
        stopSelf()
    }

    /**
     * A step failed: the request is cancelled, so answers still on their way are dropped.
     */
    fun onStepFailed(request: UploadBase?, message: String) {
        logger.warn("upload failed: %s", message)
        request?.let { moveTo(it, UploadState.CANCEL) }
        stopSelf()
    }

    private fun moveTo(request: UploadBase, state: UploadState) {
        request.state = state
        request.history.add(state)
    }

    companion object {
        const val EXTRA_UPLOAD_REQUEST = "upload_request"
    }
}
