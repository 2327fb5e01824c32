package task

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.util.AccountUtils
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.record.ui.PolishSseListener
import com.obnevio.record.ui.PolishViewModel
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * One polish request: an SSE stream whose events go to the listener. Built either from the
 * uploaded recording's key (start() then connects with the view model's client) or from a ready
 * request (connect(client)). cancel() closes the stream; a cancelled task may be connected again.
 */
class PolishTask(private val request: Request, private val listener: EventSourceListener) {

    private var client: OkHttpClient? = null
    private var eventSource: EventSource? = null

    constructor(s3Key: String, viewModel: PolishViewModel) : this(polishRequest(s3Key), PolishSseListener(viewModel)) {
        client = viewModel.httpClient
    }

    fun start() {
        connect(client ?: OkHttpClient())
    }

    fun connect(client: OkHttpClient) {
        // Only one stream per task: an earlier one is closed first.
        cancel()
        eventSource = EventSources.createFactory(client).newEventSource(request, listener)
    }

    fun cancel() {
        eventSource?.cancel()
        eventSource = null
    }

    companion object {
        private const val POLISH_PATH = "/third/ai-resource/voice-note/polish"

        private fun polishRequest(s3Key: String): Request {
            val baseUrl = AccountUtils.accountManager().getAccount().info().serviceUrl()
            val url = "$baseUrl$POLISH_PATH".toHttpUrl().newBuilder()
                .addQueryParameter("s3Key", s3Key)
                .build()
            return Request.Builder()
                .url(url)
                .get()
                .addHeader("auth", (AppInitHelper.accountService as TalkServiceImpl).getAuthToken())
                .build()
        }
    }
}
