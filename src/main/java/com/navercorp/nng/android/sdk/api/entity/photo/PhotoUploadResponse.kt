package com.navercorp.nng.android.sdk.api.entity.photo

/**
 * One uploaded photo as the photo server stored it.
 */
data class PhotoUploadResponse(
    val width: Int,
    val height: Int,
    val fileName: String?,
    val url: String?,
    val imageType: String?,
)
