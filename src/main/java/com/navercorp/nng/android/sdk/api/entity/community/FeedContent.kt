package com.navercorp.nng.android.sdk.api.entity.community

/**
 * Holds one content of a feed; in JSON {"content": {"type": ..., ...}}.
 */
class FeedContent(var content: Content)
