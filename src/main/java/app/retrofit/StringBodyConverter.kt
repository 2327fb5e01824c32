package app.retrofit

import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Converter for parser response data format.
 */
internal object StringBodyConverter : Converter<ResponseBody, Any> {

    /**
     * Every response, whatever the declared type, becomes the result of value.string().
     */
    override fun convert(value: ResponseBody): Any? {
        return value.string()
    }

}
