/*
 * Holds a feed's numeric id, with data-class equality and hashing.
 */
package com.navercorp.nng.android.sdk.api.entity.community

data class FeedId(val feedId: Long)
