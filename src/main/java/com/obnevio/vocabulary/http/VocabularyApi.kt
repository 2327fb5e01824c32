/*
 * Retrofit endpoints that delete, add and fetch vocabulary entries on the server by POST. Each
 * call sends the caller's token in the "auth" header and returns the raw response body for the
 * caller to parse.
 */
package com.obnevio.vocabulary.http

import com.obnevio.vocabulary.bean.VocabularyDeleteRequest
import com.obnevio.vocabulary.bean.VocabularyPushRequest
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * getWords takes an untyped RequestBody, so callers build its payload themselves.
 */
interface VocabularyApi {
    /**
     * 删除单词
     */
    @POST("/third/word/deleteWordsList")
    fun deleteWords(
        @Header("auth") token: String?,
        @Body body: VocabularyDeleteRequest?
    ): Call<ResponseBody?>?

    /**
     * 增加单词
     */
    @POST("/third/word/addWordsList")
    fun addWords(
        @Header("auth") token: String?,
        @Body serverVocabularyAdd: VocabularyPushRequest?
    ): Call<ResponseBody?>?

    /**
     * 获取单词
     */
    @POST("/third/word/getWordsList")
    fun getWords(
        @Header("auth") token: String?,
        @Body body: RequestBody?
    ): Call<ResponseBody?>?
}
