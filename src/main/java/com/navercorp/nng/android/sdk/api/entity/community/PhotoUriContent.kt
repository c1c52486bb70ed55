package com.navercorp.nng.android.sdk.api.entity.community

import android.net.Uri

/**
 * A photo on the device, to be uploaded and replaced by a PhotoContent before the feed is written.
 */
class PhotoUriContent(photoUri: Uri?) : Content(TYPE) {

    private val uri: String? = photoUri?.toString()

    val photoUri: Uri? get() = uri?.let { Uri.parse(it) }

    companion object {
        const val TYPE = "PHOTO_URI"
    }
}
