/*
 * Wraps each Retrofit call in an ApiCall, passing on the wrapped and observable flags chosen by
 * ApiCallAdapterFactory plus the timeout settings; the call is not executed here.
 */
package app.adapter

import callbacks.ApiCall
import config.TimeoutConfig
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class ResponseCallAdapter<T>(
    private val responseType: Type,
    private val wrapped: Boolean,
    private val observable: Boolean,
    val apiOptions: TimeoutConfig
) : CallAdapter<T, Any> {

    override fun adapt(call: Call<T>): Any {
        return ApiCall<T>(call, observable, wrapped, apiOptions, null)
    }

    override fun responseType() = responseType

}
