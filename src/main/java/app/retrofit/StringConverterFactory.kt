/*
 * Makes Retrofit hand every response body, whatever its declared type or annotations, to
 * StringBodyConverter, which reads it as a string.
 */
package app.retrofit

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Converter factory for parser response data format.
 */
internal class StringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return StringBodyConverter
    }

}
