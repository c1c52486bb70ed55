package com.navercorp.nng.android.sdk.api.entity.community

/**
 * One piece of a feed; type names the kind, and FeedContentDeserializer picks the subclass by it.
 */
open class Content(val type: String?)
