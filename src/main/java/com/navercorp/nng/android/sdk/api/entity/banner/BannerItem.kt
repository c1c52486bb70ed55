/*
 * Holds one banner's content and its landing target. The landing kind comes from the raw string,
 * falling back to FEED.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import com.google.gson.annotations.SerializedName

data class BannerItem(
    val title: String?,
    val imageUrl: String?,
    val imageWidth: Int,
    val imageHeight: Int,
    @SerializedName("landingType")
    private val _landingType: String?,
    @SerializedName(value = "feedId", alternate = ["articleId"])
    val feedId: Long,
    val url: String?,
    val quickMenuId: Int,
    val aosScheme: String?,
    val iosScheme: String?,
){
    /**
     * Matches the raw string to a constant name exactly and case-sensitively, so null, "menu" or
     * any unknown value gives FEED.
     */
    val landing : BannerGroup.TypeLanding get() = BannerGroup.TypeLanding.values().firstOrNull { it.name == _landingType } ?: BannerGroup.TypeLanding.FEED
}
