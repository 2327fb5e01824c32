package com.obnevio.vocabulary.http

import com.obnevio.vocabulary.bean.VocabularyDeleteRequest
import com.obnevio.vocabulary.bean.VocabularyPushRequest
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import yy.a_2
import yy.i_2
import yy.o_2

/**
 * Every call returns the raw ResponseBody and leaves parsing to the caller, and each sends the
 * token under the "auth" name.
 */
interface VocabularyApi {
    /**
     * 删除单词
     */
    @o_2("/third/word/deleteWordsList")
    fun deleteWords(
        @i_2("auth") token: String?,
        @a_2 body: VocabularyDeleteRequest?
    ): Call<ResponseBody?>?

    /**
     * 增加单词
     */
    @o_2("/third/word/addWordsList")
    fun addWords(
        @i_2("auth") token: String?,
        @a_2 serverVocabularyAdd: VocabularyPushRequest?
    ): Call<ResponseBody?>?

    /**
     * 获取单词
     */
    @o_2("/third/word/getWordsList")
    fun getWords(
        @i_2("auth") token: String?,
        @a_2 body: RequestBody?
    ): Call<ResponseBody?>?
}
