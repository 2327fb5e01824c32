/*
 * Starts server-side transcription of one audio resource in a note and routes the outcome to a
 * TranscribeCallback. transcribeAudio validates its input, reports a click event and checks
 * permission through canTranscribe. It then requires both the note and the matching resource to
 * have a positive USN, and measures the audio length with MediaPlayer. Submission runs directly or
 * from a confirmation dialog, depending on a config flag. submitTranscription builds the JSON
 * request and sends it on the io scheduler, and onTranscribeResponse maps the response code on the
 * main thread to one callback method.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import app.voice.api.VoiceNoteApi
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.client.VersionChecker
import com.evernote.util.AccountUtils
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.library.bean.CommonResponse
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.isRapidClickWithin
import app.config2.ConfigManager
import dialogs.AlertDialogs
import draft.DraftSource
import logging3.Timber as Logger
import io.reactivex.internal.functions.Functions as IoSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import schedulers.RxSchedulers
import app.speech.AudioType
import app.speech.RequestType2
import tracking.EventReporter
import transcribe.TranscribeCallbackImpl

/**
 * 听写功能控制类
 */
class NoteTranscribeController(
    private val fragment: NewNoteFragment<RichTextComposerCe>,
    private val noteType: Int
) :
    BaseTranscribeController(fragment) {

    /**
     * requireActivity throws when the fragment is not attached, so the call is wrapped. On failure
     * the callback stays null, and every later getCallback()?. call does nothing.
     */
    init {
        runCatching {
            setCallback(TranscribeCallbackImpl(fragment.requireActivity(), noteType))
        }
    }

    override fun getFragment(): EvernoteFragment {
        return fragment
    }

    /**
     * 转写音频
     */
    fun transcribeAudio(noteGuid: String?, dr: DraftSource?, recognitionCode: String?) {
        //文本或源文件有任意一个为空
        if (TextUtils.isEmpty(noteGuid) || null == dr || TextUtils.isEmpty(recognitionCode)) {
            // Missing input ends the call silently, before any click event is reported.
            return
        }

        //上报埋点
        if (noteType == AudioType.AUDIO_SUPER_NOTE.value) {
            // Super-note audio reports its own event name, and every other noteType uses the
            // generic one. The event is sent before the permission check, so refused clicks are
            // counted too.
            EventReporter.reportNote(noteType, "audio_bottom_click_asr", noteGuid)
        } else {
            EventReporter.reportNote(noteType, "audio_click_asr", noteGuid)
        }

        //不能转换
        if (!canTranscribe()) {
            return
        }

        // Anything thrown inside this block, including the non-null assertions below, is logged in
        // onFailure and shown to the user as the sync toast.
        runCatching {
            //笔记未同步完成
            val uiHelper = AccountUtils.accountManager().getAccount().getUiHelper()
            // A note USN of zero or below refuses the request with the sync toast.
            if (uiHelper.getNoteUsn(noteGuid) <= 0) {
                getCallback()?.showToast(fragment.getString(R.string.toast_sync_note))
                return@runCatching
            }

            var resourceGuid = ""
            var resourceUSN = 0
            var audioUri: Uri? = null

            //获取音频资源的guid，USN，URI
            val recs: List<DraftResource> = dr.resources
            if (recs.isNotEmpty()) {
                for (rec in recs) {
                    // A resource matches when the hex form of its hash equals recognitionCode. The
                    // first match supplies the guid, USN and URI.
                    if (com.clj.fastble.utils.EvernoteUtils.bytesToHex(rec.mResourceHash) == recognitionCode) {
                        resourceGuid = rec.mGuid
                        resourceUSN = rec.mUSN
                        audioUri = rec.getUri()
                        break
                    }
                }
            }

            //音频资源USN小于或等于0
            if (resourceUSN <= 0) {
                // This also covers the case where no resource matched, since resourceUSN then
                // keeps its initial value of 0.
                getCallback()?.showToast(fragment.getString(R.string.toast_sync_note))
                return@runCatching
            }

            // With no host activity or an empty resource guid, nothing happens and no toast is
            // shown.
            if (fragment.getHostActivity() != null && !TextUtils.isEmpty(resourceGuid)) {
                var duration = 0L
                audioUri?.also {
                    val audioUrl = it.toString()
                    val mp = MediaPlayer()
                    // Duration is read in milliseconds by preparing a local MediaPlayer. Any error
                    // leaves it at 0, and the player is released in every case.
                    try {
                        mp.setDataSource(Evernote.getAppContext(), Uri.parse(audioUrl))
                        mp.prepare()
                        duration = mp.duration.toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "getAudioDuration error:$e")
                        }
                    } finally {
                        mp.release()
                    }

                }
                val activity: Activity = fragment.getHostActivity()!!
                // Submission is wrapped in a Runnable so it can run either directly or from the
                // dialog. It reads the host activity again at the moment it runs.
                val r = Runnable {
                    submitTranscription(fragment.getHostActivity()!!, noteGuid!!, resourceGuid, duration)
                }
                //判断是否展示弹窗
                if (ConfigManager.getInstance()
                        .getValue("show_submit_audio_transcriptions_popup", false) as Boolean
                ) {
                    // The flag defaults to false, so when no value is configured, submission runs
                    // immediately in the else branch. Otherwise r is handed to the confirm dialog.
                    AlertDialogs.buildConfirmDialog(activity,
                        activity.getString(R.string.dialog_submit_transcriptions_title),
                        activity.getString(R.string.dialog_submit_transcriptions_msg),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_no),
                        null,
                        r, null).show()
                } else {
                    r.run()
                }
            }
        }.onFailure {
            // Level 6 is checked before logging, so the message is built only when that level is
            // enabled.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "NoteTranscribeController ,audio transcriptions in super note error:$it")
            }
            getCallback()?.showToast(fragment.getString(R.string.toast_sync_note))
        }
    }

    private fun submitTranscription(activity: Activity,noteGuid: String,resourceGuid: String,duration:Long) {
        // Repeated triggers within 500 ms are dropped by the rapid-click check.
        if (isRapidClickWithin(500L)) {// 防止短时间内多次点击
            return
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "NoteTranscribeController duration=$duration")
        }
        //判断账号信息是否可用
        val account = AccountUtils.accountManager().account
        // An unusable account ends the call with no feedback.
        if (!account.isUsable) {
            return
        }

        //判断笔记或文件资源是否存在
        if (TextUtils.isEmpty(noteGuid) || TextUtils.isEmpty(resourceGuid)) {
            getCallback()?.showToast(fragment.getString(R.string.toast_sync_note))
            return
        }
        // The service no longer accepts this client version: the app must be updated first.
        if (!VersionChecker.isLastVersionSupported()) {
            getCallback()?.showUpgradeDialog()
            return
        }

        val json = JsonObject()
        // The request body carries requestType, the note and resource guids, and the account's
        // shard id. Duration is added only when it is positive, so a failed MediaPlayer read sends
        // no duration field at all.
        json.addProperty("requestType", RequestType2.YX.value)
        json.addProperty("noteGuid", noteGuid)
        json.addProperty("resourceGuid", resourceGuid)
        json.addProperty("shardId", account.accountInfo.shardId)
        if (duration>0){
            json.addProperty("duration", duration)
        }

        try {
            // 获取Retrofit实例
            val retrofitM: RetrofitManager = RetrofitManager.getInstance()
            // A missing Retrofit instance is rebuilt through reset before the API is created.
            if (retrofitM.retrofit == null) {
                retrofitM.reset()
            }
            val call = retrofitM.retrofit!!.create(VoiceNoteApi::class.java)
            // The request runs on the io scheduler, and its result is delivered on the main
            // thread. A response goes to onTranscribeResponse, and a stream error goes to
            // onTranscribeFailed.
            call.createVoiceConverterTextTask(account.authToken, json).subscribeOn(RxSchedulers.io()).observeOn(
                MainThreadSchedulers.mainThread()) // 回调线程:在主线程中回调
                .subscribe({ response -> onTranscribeResponse(activity, response, noteGuid) },
                    { getCallback()?.onTranscribeFailed() }, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
        } catch (t: Throwable) {
            // 提交失败时忽略
        }
    }

    /**
     * Arguments are positional: activity, CommonResponse, then note guid. An empty array returns
     * without feedback. A short array or a wrong type throws into the catch below and reports a
     * failure. For example, code 66705 passes response.data to onDurationTooLong.
     */
    fun onTranscribeResponse(vararg args: Any?) {
        try {
            if (args.isEmpty()) {
                return
            }
            val activity = args[0] as Activity
            val response = args[1] as CommonResponse
            val noteGuid = args[2] as String
            when (response.code) {
                // Codes 0 and 66200 both count as success: the data goes to the callback, and a
                // success event is reported for the note.
                0, 66200 ->  {
                    getCallback()?.onTranscribeSuccess(activity, response.data)
                    EventReporter.reportNote(noteType,
                        "audio_asr_success",
                        noteGuid)
                }
                66705 ->  {
                    getCallback()?.onDurationTooLong(response.data)
                }

                66703 ->  {
                    getCallback()?.onFormatNotSupported()
                }

                66204 ->  {
                    getCallback()?.onNoteNotFound(noteGuid)
                }

                else -> {
                    // Every code not listed above is reported as a generic failure.
                    getCallback()?.onTranscribeFailed()
                }
            }
        } catch (t: Throwable) {
            getCallback()?.onTranscribeFailed()
        }
    }

}
