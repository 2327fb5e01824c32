/*
 * Wraps the Retrofit note API in suspend calls that each forward one request and apply their own
 * failure policy. previewBlogNote and publishBlogNote let exceptions reach the caller.
 * getLatestTemplateById, getNoteStatus and uploadFile turn any Exception into null, and
 * publishClipperNote returns it as Either.Left. All instances share one service built in the
 * companion, whose client attaches the auth header per request through AuthInterceptor.
 */
package com.obnevio.everhub.repository

import com.evernote.util.AccountUtils
import com.obnevio.everhub.bean.BatchGetNoteStatusReply
import com.obnevio.everhub.bean.FileResponse
import com.obnevio.everhub.bean.LatestTemplateByIdReply
import com.obnevio.everhub.bean.PreviewBlogNoteReply
import com.obnevio.everhub.bean.PublishBlogNoteReply
import com.obnevio.everhub.bean.PublishClipperNoteReply
import either.Either
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory as ConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as CallAdapterFactory
import java.util.concurrent.TimeUnit

class EverHubNoteRepository {
    suspend fun previewBlogNote(requestBody: RequestBody): PreviewBlogNoteReply{
        return apiService.previewBlogNote(requestBody)
    }

    /**
     * Null covers network, HTTP and parsing failures alike, so callers cannot tell them apart.
     */
    suspend fun getLatestTemplateById(requestBody: RequestBody): LatestTemplateByIdReply?{
        return try {
            apiService.getLatestTemplateById(requestBody)
        }catch (e: Exception){
            null
        }
    }

    suspend fun getNoteStatus(noteGuidList: List<String>): BatchGetNoteStatusReply?{
        return try {
            apiService.getNoteStatus(noteGuidList)
        }catch (e: Exception){
            null
        }
    }

    suspend fun publishClipperNote(requestBody: RequestBody): Either<Throwable, PublishClipperNoteReply> {
        return try {
            Either.Right(apiService.publishClipperNote(requestBody))
        } catch (e:Exception){
            Either.Left(e)
        }
    }

    suspend fun publishBlogNote(requestBody: RequestBody): PublishBlogNoteReply{
        return apiService.publishBlogNote(requestBody)
    }

    suspend fun uploadFile(requestBody: RequestBody): FileResponse?{
        return try {
            apiService.uploadFile(requestBody)
        } catch (e:Exception){
            null
        }
    }

    companion object{
        /**
         * Built once when the companion initializes, so the base URL comes from whichever account
         * is active then; only the token is re-read per request.
         */
        private val apiService = let {
            // Connecting gives up after 60 s, while reads and writes each allow 600 s (ten
            // minutes).
            val client = OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(600000L, TimeUnit.MILLISECONDS)
                .writeTimeout(600000L, TimeUnit.MILLISECONDS)
                .addInterceptor(AuthInterceptor)
                .build()
            Retrofit.Builder().client(client)
                .addConverterFactory(ConverterFactory.create())
                .addCallAdapterFactory(CallAdapterFactory.create())
                .baseUrl(AccountUtils.accountManager().account.accountInfo.serviceUrl)
                .build()
                .create(NoteApiService::class.java)
        }
    }
}
