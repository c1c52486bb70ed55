package com.navercorp.nng.android.sdk.api.entity.community

/**
 * A link preview (snippet) with its image.
 */
class SnipetContent(val imageUrl: String?) : Content(TYPE) {
    companion object {
        const val TYPE = "SNIPET"
    }
}
