/*
 * Holds two shared, lenient Gson instances, one for community feed content and one for banner
 * responses. Both register an enum adapter factory and a deserializer that turns any value
 * declared as Map<String, Any> into plain lists, maps, strings, booleans, Longs and Doubles. Each
 * then adds the deserializer for its own top-level type.
 */
package com.navercorp.nng.android.sdk.api.settings

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.entity.community.FeedContent
import com.navercorp.nng.android.sdk.api.entity.community.FeedContentDeserializer
import java.lang.reflect.Type
import kotlin.math.ceil
import kotlin.math.floor

object GsonSingleton {
    /**
     * Walks the JSON tree recursively, so values nested anywhere inside the map come out as the
     * same plain types, with whole numbers such as 5 read back as Long.
     */
    class MapDeserializerDoubleAsIntFix : JsonDeserializer<Any> {
        fun convertJsonElement(jsonElement: JsonElement): Any? {
            when {
                jsonElement.isJsonArray -> {
                    val list: MutableList<Any?> = ArrayList()
                    jsonElement.asJsonArray.forEach {
                        list.add(convertJsonElement(it))
                    }
                    return list
                }
                jsonElement.isJsonObject -> {
                    // LinkedTreeMap keeps the keys in the order they appear in the JSON.
                    val map: MutableMap<String, Any?> = LinkedTreeMap()
                    jsonElement.asJsonObject.entrySet().forEach {
                        map[it.key] = convertJsonElement(it.value)
                    }
                    return map
                }
                jsonElement.isJsonPrimitive -> {
                    val prim = jsonElement.asJsonPrimitive
                    when {
                        prim.isBoolean -> return prim.asBoolean
                        prim.isString -> return prim.asString
                        // For 3.0, ceil and floor both give 3, which matches toLong(), so Long 3
                        // is returned. For 2.5, ceil gives 3 but toLong() gives 2, so Double 2.5
                        // is kept.
                        prim.isNumber -> {
                            val number = prim.asNumber
                            // Whole numbers become Long, everything else stays Double
                            return if (ceil(number.toDouble()).toLong() == number.toLong() &&
                                floor(number.toDouble()).toLong() == number.toLong()
                            ) number.toLong() else number.toDouble()
                        }
                    }
                }
            }
            // A JSON null, or a primitive that matches none of the branches above, yields null.
            return null
        }

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): Map<*, *>? {
            // The top-level element must be an object or null, because an array or a primitive
            // would fail this cast.
            return convertJsonElement(json) as Map<*, *>?
        }
    }

    /**
     * FeedContent is read by its own deserializer, and any Map<String, Any> inside it is handled
     * by the map fix.
     */
    @JvmField
    val feedContentGson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapterFactory(EnumTypeAdapter.FACTORY)
        .registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapDeserializerDoubleAsIntFix())
        .registerTypeAdapter(FeedContent::class.java, FeedContentDeserializer())
        .create()

    /**
     * Has the same base setup as feedContentGson, but BannerResponse is read by the banner
     * deserializer in place of the feed one.
     */
    @JvmField
    val bannerGson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapterFactory(EnumTypeAdapter.FACTORY)
        .registerTypeAdapter(BannerResponse::class.java, BannerResponse.BannerResponseCafeDeserializer())
        .registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapDeserializerDoubleAsIntFix())
        .create()
}
