/*
 * OkHttp interceptor that gives requests whose URL contains the blog-user follow path 10-second
 * connect, read and write timeouts, and sends all other requests on with the chain's existing
 * timeouts.
 */
package h.z.timeout

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class TimeoutInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Any Chain that is not a RealInterceptorChain throws ClassCastException here.
        val customChain = chain as RealInterceptorChain
        val request = customChain.request()
        var response: Response?=null
        if (request.url.toString()
                .contains("public/blog-user/follow")) {

            response = customChain.withConnectTimeout(10,TimeUnit.SECONDS).withReadTimeout(10,TimeUnit.SECONDS).withWriteTimeout(10,TimeUnit.SECONDS).proceed(request)

        }
        if (response == null){
            response = customChain.proceed(request)
        }

        return response

    }
}
