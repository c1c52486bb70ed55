/*
 * Parses a response body into a JSON tree and deserializes it with Gson, unwrapping an envelope
 * object where present. Object responses go through parseValue, which picks the "data" member
 * unless a "paging" member exists and the target type is Pageable, in which case the whole object
 * is kept. Errors are logged with the type and rethrown, and the body is closed once conversion in
 * the try block ends.
 */
package app.converter

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import app.log.TagLogger
import java.lang.reflect.Type
import retrofit2.Converter
import okhttp3.ResponseBody

class GsonResponseBodyConverter<T>(
        private val gson: Gson,
        private val type: Type
) : Converter<ResponseBody, T> {

    private val logger: TagLogger = TagLogger.FACTORY.create("MootApiResponseBodyConverter")

    private val dataKey : String = "data"
    private val pagingKey : String = "paging"

    override fun convert(body: ResponseBody): T {
        val element = JsonParser().parse(body.charStream())
        try {
            if (element.isJsonObject) {
                return parseValue(gson, element, type)
            } else {
                // Arrays and primitives carry no envelope, so they are deserialized directly.
                return gson.fromJson<T>(element, type)
            }
        } catch (e: Exception) {
            logger.error("JSONConverter::Type:" + type.toString() + "response:" + body.toString(), e)
            throw e
        } finally {
            body.close()
        }
    }

    fun <T> parseValue(gson: Gson, value: JsonElement, type: Type): T {
        try {
            val jsonObject = value.asJsonObject

            var f: JsonElement? = null
            if(jsonObject.has(dataKey)){
                // With both keys, e.g. {data:[...], paging:{...}}, a Pageable target keeps the
                // whole object so paging is deserialized too, while any other target gets only
                // data.
                if(jsonObject.has(pagingKey)){//pagenation
                    val typeToken = TypeToken.get(type)
                    if(!Pageable::class.java.isAssignableFrom(typeToken.rawType)){//expect not paging type
                        f = jsonObject.get(dataKey)//using data
                    }
                }else{
                    f = jsonObject.get(dataKey) //using data
                }
            }

            // Objects without a data key, and paged responses for Pageable targets, are
            // deserialized whole.
            val data = if (f == null) jsonObject else f
            return gson.fromJson<T>(data, type)
        } catch (e: Exception) {
            logger.error("JSONConverter::Type:" + type.toString() + "response:" + value.toString(), e)
            throw e
        }
    }
}
