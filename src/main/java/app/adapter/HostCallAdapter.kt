/*
 * Turns a Retrofit call into an ArticleUrlInfo holding the built request URL and the host's
 * headers, without executing the call.
 */
package app.adapter

import callbacks.ArticleUrlInfo
import com.navercorp.nng.android.sdk.api.Host
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class HostCallAdapter<T>(private val responseType: Type, private val host: Host) : CallAdapter<T, Any> {

    override fun adapt(call: Call<T>): Any {
        val url = call.request().url().toString()
        return ArticleUrlInfo(url, host.apiCallSupporter.headers)
    }

    override fun responseType() = responseType

}
