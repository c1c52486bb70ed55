package com.navercorp.nng.android.sdk.api.entity.photo

/**
 * Answer of the photo upload token request.
 */
class UploadSessionKeyResponse
