/*
 * Sets a timeout for each request by matching its URL against fixed path lists, and uses the same
 * number of seconds for the connect, read and write timeouts.
 */
package interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {
    companion object {
        /**
         * 需要10s超时时间的接口
         */
        private val syncPaths = listOf(
            "public/blog-user/follow",
            "/third/tasks/sync/v2/taskSyncPull",
            "/third/tasks/sync/v2/taskNewSyncPush",
            "/third/tasks/sync/taskNewSyncPayWallInfo",
            "/third/tasks/sync/holiday"
        )
        /**
         * 校验接口超时时间
         */
        private val shareCheckPaths = listOf(
            "public/share/blog-note/check"
        )
        /**
         * 标记分享超时时间
         */
        private val markerSharePaths = listOf(
            "third/share/note/v1/markerShare"
        )
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var timeout: Int
        val request = chain.request()
        // Matching is a substring test on the full URL string, checked group by group, so the
        // first group with a match wins: sync paths 10, share check 3, marker share 120, anything
        // else 60.
        val url = request.url.toString()
        //绑定sync的超时时间
        if (syncPaths.any { url.contains(it) }) {
            timeout = 10
        } else if (shareCheckPaths.any { url.contains(it) }) {
            timeout = 3
        } else if (markerSharePaths.any { url.contains(it) }) {
            timeout = 120
        }else {
            timeout = 6 * 10
        }

        // These overrides apply only to this call's chain, not to the client's defaults.
        return chain
            .withConnectTimeout(timeout, TimeUnit.SECONDS)
            .withReadTimeout(timeout, TimeUnit.SECONDS)
            .withWriteTimeout(timeout, TimeUnit.SECONDS)
            .proceed(request)
    }

}
