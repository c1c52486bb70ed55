package com.navercorp.nng.android.sdk.api.entity.community

/**
 * A photo stored on the photo server.
 */
class PhotoContent(
    val metaData: MetaData?,
    val fileName: String?,
    val url: String?,
    val imageType: String?,
) : Content(TYPE) {

    val imageUrl: String? get() = url

    companion object {
        const val TYPE = "PHOTO"
    }
}
