package com.obnevio.record.ui

import com.evernote.Evernote
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.record.model.AudioUploadReply
import device.DeviceInfo
import logging3.Timber as Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Uploads a note's recording (the resource whose body hash is voiceHash) so that the server can
 * polish it; the reply names the stored audio's key. Blocking: call it off the main thread.
 */
object AudioBriefManager {

    private const val UPLOAD_PATH = "/third/ai-resource/voice-note/upload"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(5L, TimeUnit.MINUTES)
            .readTimeout(5L, TimeUnit.MINUTES)
            .writeTimeout(5L, TimeUnit.MINUTES)
            .addInterceptor(DeviceInfo())
            .build()
    }

    private val gson = Gson()

    fun upload(guid: String, voiceHash: String, mediaSize: Long): UploadResult {
        val context = Evernote.getAppContext()
        return try {
            val account = AccountUtils.accountManager().account
            val file = findRecording(context.filesDir, account.info().userId, guid, voiceHash)
                ?: return UploadResult.Failure(context.getString(R.string.audio_polish_error_sync))
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("noteGuid", guid)
                .addFormDataPart("voiceHash", voiceHash)
                .addFormDataPart("mediaSize", mediaSize.toString())
                .addFormDataPart("file", file.name, file.asRequestBody("audio/*".toMediaType()))
                .build()
            val request = Request.Builder()
                .url(account.info().serviceUrl() + UPLOAD_PATH)
                .addHeader("auth", (AppInitHelper.accountService as TalkServiceImpl).getAuthToken())
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string()
                val reply = if (response.isSuccessful && !text.isNullOrEmpty()) {
                    gson.fromJson(text, AudioUploadReply::class.java)
                } else {
                    null
                }
                // A reply without a key cannot be polished: it counts as a failed upload.
                if (reply?.s3Key.isNullOrEmpty()) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "AudioBriefManager upload failed: ${response.code} $text")
                    }
                    UploadResult.Failure(context.getString(R.string.audio_polish_error_retry))
                } else {
                    UploadResult.Success(reply!!)
                }
            }
        } catch (e: IOException) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioBriefManager upload failed")
            }
            UploadResult.Failure(context.getString(R.string.audio_polish_error_network))
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "AudioBriefManager upload failed")
            }
            UploadResult.Failure(context.getString(R.string.audio_polish_error_retry))
        }
    }

    /**
     * A resource's body lies at user-<id>/notes/<first 3 of guid>/<guid>/<hash>.dat, or below
     * linked/notes for a note of a linked notebook (the layout SharingUriResolver reads).
     */
    private fun findRecording(filesDir: File, userId: Int, guid: String, voiceHash: String): File? {
        if (guid.length < 3 || voiceHash.isEmpty()) return null
        return listOf("notes", "linked/notes")
            .map { File(filesDir, "user-$userId/$it/${guid.substring(0, 3)}/$guid/$voiceHash.dat") }
            .firstOrNull { it.isFile }
    }
}
