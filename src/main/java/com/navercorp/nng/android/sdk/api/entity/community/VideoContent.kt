package com.navercorp.nng.android.sdk.api.entity.community

/**
 * A video, shown in lists by its still image.
 */
class VideoContent(val imageUrl: String?) : Content(TYPE) {
    companion object {
        const val TYPE = "VIDEO"
    }
}
