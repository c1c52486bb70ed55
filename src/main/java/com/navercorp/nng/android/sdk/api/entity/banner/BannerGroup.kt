/*
 * Carries one banner group from a response: a banner kind and its items, read by Gson through the
 * SerializedName names. A null item list is turned into a stored empty list on first read.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import com.google.gson.annotations.SerializedName
import config.ExperimentalApi

data class BannerGroup(
    val bannerType: TypeBanner,
    @SerializedName("list")
    private var _bannerItems: List<BannerItem>?,
){
    /**
     * When Gson leaves the list null, the first read stores a new empty list under a lock on this
     * object and returns it.
     */
    val bannerItems : List<BannerItem> get() = _bannerItems ?: synchronized(this) { ArrayList<BannerItem>().also { _bannerItems = it } }

    enum class TypeBanner(val code: Int) {
        @ExperimentalApi
        @SerializedName(value = "IMAGE_SINGLE")
        IMAGE_SINGLE(1),

        @SerializedName(value = "NOTICE_SINGLE")
        NOTICE_SINGLE(2),

        @SerializedName(value = "IMAGE_DUAL_MAIN")
        IMAGE_DUAL_MAIN(11),

        @SerializedName(value = "IMAGE_DUAL_SUB")
        IMAGE_DUAL_SUB(12),

        @SerializedName(value = "IMAGE_LIST")
        IMAGE_LIST(21),
    }
    enum class TypeLanding {
        @ExperimentalApi
        @SerializedName("FEED")
        FEED,

        @SerializedName("MENU")
        MENU,

        @SerializedName("SCHEME")
        SCHEME,
    }
}
