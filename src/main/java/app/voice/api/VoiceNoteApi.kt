/*
 * Retrofit endpoints for voice notes: one creates a voice-to-text conversion task, and the other
 * reports a note together with its voice. Both POST a free-form Gson JsonObject with an auth
 * header and emit a CommonResponse through an RxJava 2 Observable.
 */
package app.voice.api

import com.google.gson.JsonObject
import com.obnevio.library.bean.CommonResponse
import io.reactivex.Observable as Observable2
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface VoiceNoteApi {

    /**
     * Both paths start with '/', so they resolve from the host root of whatever base URL the
     * Retrofit instance uses.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/createVoiceConverterTextTask")
    fun createVoiceConverterTextTask(
        @Header("auth") auth: String?,
        @Body body: JsonObject?
    ): Observable2<CommonResponse>

    /**
     * 语音转笔记上报语音笔记
     */
    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/reportNoteWithVoice")
    fun reportNoteWithVoice(
        @Header("auth") auth: String?,
        @Body body: JsonObject?
    ): Observable2<CommonResponse>
}
