package app.converter

import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Factory that creates converters backed by the shared Gson instance.
 * - Request body converter always produces GsonRequestBodyConverter
 * - Response body converter always produces GsonResponseBodyConverter
 */
class GsonConverterFactory : Converter.Factory() {

    companion object {}

    /**
     * The adapter comes from the shared Gson instance, so request serialization follows whatever
     * type adapters it has registered.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        var gson = GsonSingleton.feedContentGson
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonRequestBodyConverter(gson, adapter)
    }

    /**
     * No type is rejected; every response body goes to the converter, which may unwrap a data
     * field first.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        var gson = GsonSingleton.feedContentGson
        return GsonResponseBodyConverter<Any>(gson, type)
    }
}
