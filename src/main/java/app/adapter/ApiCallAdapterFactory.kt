/*
 * Chooses a Retrofit call adapter from a service method's declared return type. ApiCall methods
 * get a ResponseCallAdapter. ArticleUrlInfo methods carrying a WEBVIEW annotation get a
 * HostCallAdapter, which yields the request URL instead of running the call. Any other return type
 * gets null, and the TimeoutConfig given at construction is passed to each ResponseCallAdapter.
 */
package app.adapter

import callbacks.ApiCall
import callbacks.ArticleUrlInfo
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.service.annotation.WEBVIEW
import config.TimeoutConfig
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import javax.xml.transform.Result

class ApiCallAdapterFactory(val apiOptions: TimeoutConfig) : CallAdapter.Factory() {

    companion object {}

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val rawType = getRawType(returnType)

        // Returning null tells Retrofit this factory does not handle the type, so the next
        // registered factory is asked.
        if (rawType != ApiCall::class.java && rawType != ArticleUrlInfo::class.java) {
            return null
        }

        val isWebview = rawType == ArticleUrlInfo::class.java
        var host : Host? = null

        if (isWebview) {
            // Only the first WEBVIEW annotation counts; the labeled break ends the scan once its
            // host is taken.
            outter@for (annotation in annotations) {
                if(annotation is WEBVIEW){
                    host = annotation.value
                    break@outter
                }
            }
        }

        // An ArticleUrlInfo return without a WEBVIEW host falls through to the generic ApiCall
        // path below.
        if(isWebview && host != null){
            return HostCallAdapter<Any>(ArticleUrlInfo::class.java, host)
        }

        if (returnType !is ParameterizedType) {
            throw IllegalStateException("ApiCall must have generic type (e.g., ApiCall<ResponseBody>)")
        }
        // For ApiCall<Response<User>> this yields Response<User>, and the branches below unwrap
        // one more level.
        var responseType = getParameterUpperBound(0, returnType)

        val responseRawType = getRawType(responseType)
        var wrapped: Boolean
        var observable: Boolean
        // Response<Foo> gives wrapped=false and observable=false, Result<Foo> gives wrapped=true
        // and observable=false, and any other type stays the body type with observable=true.
        when (responseRawType) {
            Response::class.java -> {
                if (responseType !is ParameterizedType) {
                    throw IllegalStateException("Response must be parameterized"
                            + " as Response<Foo> or Response<? extends Foo>")
                }
                wrapped = false
                observable = false
                // The inner argument becomes the body type the converter sees, e.g. Response<User>
                // becomes User.
                responseType = getParameterUpperBound(0, responseType)
            }

            Result::class.java -> {
                if (responseType !is ParameterizedType) {
                    throw IllegalStateException("Result must be parameterized"
                            + " as Result<Foo> or Result<? extends Foo>")
                }
                wrapped = true
                observable = false
                responseType = getParameterUpperBound(0, responseType)
            }

            else -> {
                wrapped = false
                observable = true
            }
        }

        return ResponseCallAdapter<Any>(responseType, wrapped, observable, apiOptions)
    }
}
