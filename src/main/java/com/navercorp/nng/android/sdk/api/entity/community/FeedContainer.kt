package com.navercorp.nng.android.sdk.api.entity.community

/**
 * One page of a board: its label and the feeds of the page, count being how many it holds.
 */
data class FeedContainer(
    val feedLabel: FeedLabel?,
    val feedListResponse: FeedListResponse?,
) {
    data class FeedLabel(val labelName: String)

    data class FeedListResponse(val now: List<Feed>?, val count: Int)
}
