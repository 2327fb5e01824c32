package transcription

import com.obnevio.library.bean.CommonResponse

/** Result of a material transcription request. */
interface ResponseCallback {
    fun onResponse(response: CommonResponse)
    fun onFailure(e: Exception?)
}
