package app.voice.api

import com.google.gson.t_2
import com.obnevio.library.bean.CommonResponse
import rx.Observable2
import http.Body
import http.Header
import http.Headers
import http.POST

interface VoiceNoteApi {

    /**
     * Both calls send a JSON body and pass the token in the "auth" header. Token and body may be
     * null.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/createVoiceConverterTextTask")
    fun createVoiceConverterTextTask(
        @Header("auth") auth: String?,
        @Body body: t_2?
    ): Observable2<CommonResponse>

    /**
     * 语音转笔记上报语音笔记
     */
    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/reportNoteWithVoice")
    fun reportNoteWithVoice(
        @Header("auth") auth: String?,
        @Body body: t_2?
    ): Observable2<CommonResponse>
}
