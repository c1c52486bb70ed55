/*
 * Describes how banners are laid out: a layout, a template and the banner groups to show. The
 * nested deserializer builds one from a response whose integer "layout" code picks the layout and
 * template. Items from the "mains" and "banners" arrays are parsed with GsonSingleton.bannerGson,
 * and the template then decides which of them become groups, and of which banner kind. Groups are
 * added main first, then sub.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton
import config.ExperimentalApi
import java.lang.reflect.Type

data class BannerResponse(
    val layoutType: TypeLayout,
    val templateType: TypeTemplate,
    @SerializedName("banners")
    private var _bannerGroups: List<BannerGroup>?,
) {
    /**
     * Same rule as BannerGroup.bannerItems: a null list read from JSON becomes a stored empty
     * list.
     */
    val bannerGroups: List<BannerGroup> get() = _bannerGroups ?: synchronized(this) { ArrayList<BannerGroup>().also { _bannerGroups = it } }

    enum class TypeLayout(val code: Int, val jackpotStr: String) {
        @ExperimentalApi
        @SerializedName(value = "LANDSCAPE")
        LANDSCAPE(0, "landscape"),

        @SerializedName(value = "PORTRAIT")
        PORTRAIT(1, "portrait"),
    }

    enum class TypeTemplate(val code: Int, val jackpotStr:String) {
        @ExperimentalApi
        @SerializedName(value = "SINGLE")
        SINGLE(0, "SINGLE"),

        @SerializedName(value = "DUAL")
        DUAL(1, "DUAL"),

        @SerializedName(value = "LIST")
        LIST(2, "LIST"),
    }

    /**
     * Builds the response from the "layout" code and the "mains" and "banners" arrays, not from
     * this class's own field names.
     */
    class BannerResponseCafeDeserializer : JsonDeserializer<BannerResponse> {
        //cafe 전용 deserializer
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BannerResponse {
            // The input must be a JSON object with a numeric "layout" member; asJsonObject and
            // asInt throw otherwise.
            val jsonObject = json!!.asJsonObject
            val layout = jsonObject["layout"].asInt
            val list = mutableListOf<BannerGroup>()

            val layoutType: TypeLayout
            val templateType: TypeTemplate
            val mainList: List<BannerItem>?
            val subList: List<BannerItem>?
            val mainBannerItems: List<BannerItem>? =
                if (jsonObject.has("mains") && !jsonObject["mains"].isJsonNull) {
                    GsonSingleton.bannerGson.fromJson(jsonObject["mains"], object : TypeToken<List<BannerItem>>() {}.type)
                } else {
                    null
                }
            val subBannerItems : List<BannerItem>? =
                if (jsonObject.has("banners") && !jsonObject["banners"].isJsonNull) {
                    GsonSingleton.bannerGson.fromJson(jsonObject["banners"], object : TypeToken<List<BannerItem>>() {}.type)
                } else {
                    null
                }

            // Codes 0 and 1 map to LANDSCAPE SINGLE and 2 to LANDSCAPE DUAL; 101, 102 and 103 map
            // to PORTRAIT SINGLE, DUAL and LIST. Only the DUAL codes keep both lists.
            when (layout) {
                0, 1 -> {
                    layoutType = TypeLayout.LANDSCAPE
                    templateType = TypeTemplate.SINGLE
                    mainList = mainBannerItems
                    subList = null
                }

                2 -> {
                    layoutType = TypeLayout.LANDSCAPE
                    templateType = TypeTemplate.DUAL
                    mainList = mainBannerItems
                    subList = subBannerItems
                }

                101 -> {
                    layoutType = TypeLayout.PORTRAIT
                    templateType = TypeTemplate.SINGLE
                    mainList = mainBannerItems
                    subList = null
                }

                102 -> {
                    layoutType = TypeLayout.PORTRAIT
                    templateType = TypeTemplate.DUAL
                    mainList = mainBannerItems
                    subList = subBannerItems
                }

                // The LIST template takes its items from "banners" only.
                103 -> {
                    layoutType = TypeLayout.PORTRAIT
                    templateType = TypeTemplate.LIST
                    mainList = null
                    subList = subBannerItems
                }

                else -> {
                    // Any other code, such as 5, falls back to LANDSCAPE SINGLE.
                    layoutType = TypeLayout.LANDSCAPE
                    templateType = TypeTemplate.SINGLE
                    mainList = mainBannerItems
                    subList = subBannerItems
                }
            }

            // Each null list is skipped, so the result may hold no groups. For example, layout 2
            // with "mains" null and three items in "banners" gives one IMAGE_DUAL_SUB group of
            // three.
            when (templateType) {
                TypeTemplate.SINGLE -> {
                    mainList?.let {
                        list.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_SINGLE, mainList))
                    }
                }

                TypeTemplate.DUAL -> {
                    mainList?.let {
                        list.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_DUAL_MAIN, mainList))
                    }
                    subList?.let {
                        list.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_DUAL_SUB, subList))
                    }
                }

                TypeTemplate.LIST -> {
                    subList?.let {
                        list.add(BannerGroup(BannerGroup.TypeBanner.IMAGE_LIST, subList))
                    }
                }
            }

            // The collected groups become _bannerGroups, in the order they were added.
            return BannerResponse(layoutType, templateType, list)
        }
    }
}
