package com.navercorp.nng.android.sdk.api.entity.community

/**
 * One row of a board: the writer, the reaction counts, the badge and the feed itself.
 */
data class Feed(
    val user: User?,
    val buff: Buff?,
    val comment: Comment?,
    val feedRepresentation: Representation?,
    val feed: Body?,
) {
    data class User(val nickname: String?)

    data class Buff(val buffCount: Int)

    data class Comment(val totalCount: Int)

    data class Representation(val feedBadgeImageUrl: String?)

    /**
     * createdDate is "yyyyMMddHHmmss".
     */
    data class Body(
        val feedId: Long,
        val title: String?,
        val createdDate: String?,
        val contents: List<FeedContent>?,
        val attachmentCount: Int,
    )
}
