/*
 * Talks to the AI gateway in two ways: a quota lookup through Retrofit and a streamed text
 * completion over server-sent events through OkHttp. requestAICounter picks the counter endpoint
 * from the commercial flag and turns any exception into null. requestAITextStream builds a random
 * request id, reports it, packs the input into an encoded query value and opens the stream. Each
 * event is parsed with Gson and passed to onEvent, while failure and close are passed to the
 * optional callbacks.
 */
package com.obnevio.task.ai.core.net

import android.util.Base64
import android.util.Log
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.task.ai.core.net.model.BaseResponseModel
import com.obnevio.task.ai.core.net.model.CompletionTextStream
import com.obnevio.task.ai.core.net.model.LimitCountModel
import device.DeviceInfo
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class TaskAIRegistrationRepository {

    // AI Service API
    private val aiService by lazy {
        // If RetrofitManager holds no Retrofit yet, reset() is called first; the !! throws if it
        // still holds none. The API proxy is created once per repository, on first use.
        RetrofitManager.getInstance().let {
            if (it.retrofit == null) {
                it.reset()
            }
            it.retrofit!!.create(AiCounterApi::class.java)
        }
    }

    // Okhttp Client
    private val httpClient by lazy {
        // Built lazily and reused for every stream from this repository; the two-minute read
        // timeout bounds the wait between streamed chunks, and DeviceInfo intercepts each request.
        OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(DeviceInfo())
            .build()
    }

    // GSON
    private val gson by lazy { Gson() }

    // 无填充的 Base64 编码，并替换为 URL 安全字符
    fun encodeUrlSafeBase64(bs: ByteArray?): String {
        // NO_PADDING drops trailing '=' and NO_WRAP keeps the result on one line; then '/' becomes
        // '_' and '+' becomes '-', so "a+/b" ends as "a-_b".
        var s = Base64.encodeToString(bs, Base64.NO_PADDING or Base64.NO_WRAP)
        s = s.run { Pattern.compile("\\/").matcher(s).replaceAll("_") }
        s = s.run { Pattern.compile("\\+").matcher(s).replaceAll("-") }
        return s
    }

    suspend fun requestAICounter(): BaseResponseModel<LimitCountModel>? {
        return try {
            // A missing token becomes an empty string, so the request is still sent.
            val authToken = AccountUtils.accountManager().getAccount().info().authToken() ?: ""
            // The commercial flag selects the v2 endpoint; app_type comes from the interface
            // default.
            if (AiPaywallRemindManager.isCommercialEnabled()){
                aiService.getRequestCounterV2(authToken)
            }else{
                aiService.getRequestCounter(authToken)
            }
        } catch (ex: Exception) {
            // Any exception, from the account lookup or the network, yields null, so null means
            // the quota is unknown.
            null
        }
    }

    fun requestAITextStream(
        scenarioName: String,
        input: String,
        onEvent: (BaseResponseModel<CompletionTextStream>) -> Unit,
        onError: ((Throwable?) -> Unit)? = null,
        onClosed: (() -> Unit)? = null,
        onRequestId: (String) -> Unit
    ) {
        // 生成一个 UUID
        val uuid = UUID.randomUUID()

        // 将 UUID 转换为字节数组
        val buffer = ByteBuffer.wrap(ByteArray(16))
        // Writes 8 bytes of high bits then 8 of low bits; 16 bytes encode to 22 Base64 characters
        // without padding.
        buffer.putLong(uuid.mostSignificantBits)
        buffer.putLong(uuid.leastSignificantBits)
        // 编码 request id
        val requestId = encodeUrlSafeBase64(buffer.array()).run {
            Pattern.compile("\\/").matcher(this).replaceAll("_")
        }.run {
            Pattern.compile("\\+").matcher(this).replaceAll("-")
        }.replace("==", "")
        // The id reaches the caller before the connection opens, so it is known even if the stream
        // fails.
        onRequestId.invoke(requestId)
        // The payload holds the user input and a fixed language, and is then Base64-encoded
        // URL-safe so it fits in one query value.
        val descriptionJson = JSONObject()
        descriptionJson.put("input", input)
        descriptionJson.put("language", "English")

        val description = encodeUrlSafeBase64(descriptionJson.toString().toByteArray())

        // 拼接 request url
        val baseUrl = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl() ?: "https://app.notes.example"

        // The account's service URL is the base, with a fixed default host when it is absent.
        val httpUrlBuilder =
            baseUrl.plus("/third/ai-gateway/text-completion-stream").toHttpUrl().newBuilder()
        httpUrlBuilder.addQueryParameter("request_id", requestId)
        httpUrlBuilder.addQueryParameter("scenario_name", scenarioName)
        httpUrlBuilder.addQueryParameter("description", description)
        // The same plan code as the counter endpoints, sent as text.
        httpUrlBuilder.addQueryParameter("app_type", AiFeatureGate.getAiPlanCode().toString())
        val httpUrl = httpUrlBuilder.build()
        val authToken = AccountUtils.accountManager().getAccount().info().authToken() ?: ""
        val httpRequest = Request.Builder()
            .url(httpUrl.toUri().toString().toHttpUrl())
            .get()
            .addHeader("auth", authToken)
            .build()
        // connect enqueues the call on httpClient, so the callbacks below run on OkHttp's threads
        // rather than the caller's.
        RealEventSource(httpRequest, object : EventSourceListener() {

            // Runs when the server ends the stream.
            override fun onClosed(eventSource: EventSource) {
                if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                    logging3.Timber.log(Log.DEBUG, null, null, "SSETAG onClosed")
                }
                onClosed?.invoke()
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                    logging3.Timber.log(Log.DEBUG, null, null, "SSETAG onEvent : data = $data ; type = $type ; id = $id")
                }
                // Each data payload is one complete BaseResponseModel; the TypeToken keeps the
                // generic CompletionTextStream type, and a payload that is not valid JSON makes
                // fromJson throw inside this callback.
                val model = gson.fromJson<BaseResponseModel<CompletionTextStream>>(
                    data,
                    object : TypeToken<BaseResponseModel<CompletionTextStream>>() {}.type
                )
                onEvent.invoke(model)
            }

            // t and response can both be null; only the throwable is passed on.
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                    logging3.Timber.log(Log.DEBUG, null, null, "SSETAG onFailure error " + t?.toString())
                }
                onError?.invoke(t)
            }

            // Opening is only logged; callers hear nothing until the first event.
            override fun onOpen(eventSource: EventSource, response: Response) {
                if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                    logging3.Timber.log(Log.DEBUG, null, null, "SSETAG onOpen")
                }
            }
        }).connect(httpClient)
    }
}
