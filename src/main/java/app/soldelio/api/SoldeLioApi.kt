/*
 * Retrofit definition of JSON POST endpoints for a real-time transfer switch, text translation and
 * text-to-voice. Each call takes an auth header and returns an RxJava 2 Observable. The switch and
 * voice calls return a raw ResponseBody that callers must parse themselves, while translation is
 * decoded into TranslateTextResponse. createService wires an OkHttp client with long timeouts,
 * Gson conversion and the RxJava 2 call adapter against the current account's service URL.
 */
package app.soldelio.api

import com.evernote.util.AccountUtils
import com.obnevio.everheadset.bean.SoldeLioRealTimeRequest
import com.obnevio.everheadset.bean.TTSInfo
import com.obnevio.everheadset.translate.TranslateTextRequest
import com.obnevio.everheadset.translate.TranslateTextResponse
import io.reactivex.Observable as Observable2
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

/**
 * 爱宝听相关
 */
interface SoldeLioApi {

    @Headers("Content-Type: application/json")
    @POST("third/equipment/actualTimeTransferSwitch")
    fun setActualTimeTransferSwitch(@Header("auth") auth: String?, @Body request: SoldeLioRealTimeRequest): Observable2<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("third/equipment/getActualTimeTransferSwitchStatus")
    fun getActualTimeTransferSwitchStatus(
        @Header("auth") auth: String?,
        @Body request: SoldeLioRealTimeRequest
    ): Observable2<ResponseBody>

    /**
     * The leading slash makes this path resolve from the host root and drop any path in the base
     * URL, unlike the relative paths of the other calls.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/equipment/translateText2Text")
    fun translateText(@Header("auth") auth: String?, @Body request: TranslateTextRequest): Observable2<TranslateTextResponse>


    @Headers("Content-Type: application/json")
    @POST("third/tts/text2Voice")
    fun textToVoice(@Header("auth") auth: String?, @Body info: TTSInfo?): Observable2<ResponseBody>

    companion object SoldeLioApiFactory {
        fun createService(): SoldeLioApi? {
            return try {
                val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                // The connect timeout is 60 s; reads and writes may each take up to 600 s, which
                // is ten minutes.
                builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
                builder.readTimeout(600000, TimeUnit.MILLISECONDS)
                builder.writeTimeout(600000, TimeUnit.MILLISECONDS)
                val client: OkHttpClient = builder.build()
                // The base URL is read from the current account once, when the service is created,
                // and Retrofit rejects a base URL that does not end with '/'.
                val retrofit =
                    Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(AccountUtils.accountManager().getAccount().info().serviceUrl())
                        .build()
                retrofit.create(SoldeLioApi::class.java)
            } catch (throwable: Throwable) {
                null
            }
        }
    }
}
