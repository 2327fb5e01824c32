/*
 * Submits a library material for audio transcription and sends the server's answer to a shared
 * transcription callback. submitMaterial checks for rapid clicks, network access and sync state.
 * It then runs a MaterialTranscribeRunnable, either directly or behind a confirm dialog controlled
 * by a config switch. handleResponse turns each response code into a callback call, and code 2
 * goes to the owning fragment instead.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.bean.CommonResponse
import com.obnevio.library.bean.Material
import com.obnevio.utils.isRapidClickWithin
import app.config2.ConfigManager
import dialogs.AlertDialogs
import errors.NetworkException
import app.speech.AudioType
import com.obnevio.library.types.SyncState
import tracking.EventReporter
import transcribe.TranscribeCallbackImpl as ActivityTranscribeCallback
import transcription.ResponseCallback
import transcription.StartCallback

/**
 * 素材库转写与处理 Controller
 */
class LibraryTranscribeController(
    fragmentMy: MyLibraryFragment

) : BaseTranscribeController(fragmentMy) {

    private val fragment2 = fragmentMy

    init {
        runCatching {
            // requireActivity throws when the fragment is not attached; runCatching swallows that
            // and leaves callback as it was.
            callback = ActivityTranscribeCallback(fragmentMy.requireActivity(), AudioType.AUDIO_MATERIAL.value)
        }

    }

    /**
     * Always allows transcription; no per-material check happens here.
     */
    override fun canTranscribe(): Boolean {
        return true
    }

    /**
     * Expects activity, response and material in that order. Fewer than three arguments, or
     * arguments of the wrong type, throw inside the try, and the catch reports onError.
     */
    fun handleResponse(vararg args: Any?) {
        if (args.isEmpty()) return

        try {
            val activity = args[0] as Activity
            val result = args[1] as CommonResponse
            val material = args[2] as Material

            // 按返回码分发结果
            when (result.code) {
                0 -> {
                    callback?.onSuccess(activity, result.data)
                    EventReporter.reportLibrary(
                        "asr_success",
                        "success",
                        material.materialId
                    )
                }

                // Code 13 is recorded as a time-limit event before the callback is told, so the
                // event is reported even when callback is null.
                13 -> {
                    EventReporter.reportLibrary(
                        "asr_time_limit",
                        "show_time_limit",
                        material.materialId
                    )
                    callback?.onTimeLimit(material.materialId)
                }

                14 -> callback?.showMessage(activity.getString(R.string.toast_sync_material))
                15 -> callback?.onPending()
                16 -> callback?.onError()
                17 -> callback?.onDataReceived(result.data)
                2 -> fragment2.onTranscribeLimited()
                else -> callback?.onError()
            }

        } catch (ex: Throwable) {
            callback?.onError()
        }
    }

    /**
     * Expects an activity and a material, plus an optional StartCallback as the third argument. A
     * second call within 500 ms is dropped.
     */
    fun submitMaterial(vararg args: Any?) {
        if (isRapidClickWithin(500)) {
            return
        }
        if (args.isEmpty()) return

        val activity = args[0] as Activity
        val material = args[1] as Material
        var callback1: StartCallback? = null
        if (args.size > 2) {
            callback1 = args[2] as StartCallback?
        }

        val callback = object : ResponseCallback {
            override fun onResponse(response: CommonResponse) {
                handleResponse(activity, response, material)
            }

            // Network failures go to onNetworkError, and every other failure, including a null
            // exception, goes to onError.
            override fun onFailure(e: Exception?) {
                if (e is NetworkException) {
                    this@LibraryTranscribeController.callback?.onNetworkError()
                } else {
                    this@LibraryTranscribeController.callback?.onError()
                }
            }
        }

        val context = Evernote.getAppContext()
        // The offline check reuses the failure path, so it sends the same onNetworkError a request
        // failure would.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            callback.onFailure(NetworkException())
            return
        }

        // Only fully synced materials are submitted; any other sync state shows the sync toast and
        // stops.
        if (material.syncState != SyncState.SUCCESS.id) {
            this@LibraryTranscribeController.callback?.showMessage(fragment2.getString(R.string.toast_sync_material))
            return
        }

        val fragmentActivity = fragment2.requireActivity()


        val chars = material.audioLength

        val runnable = MaterialTranscribeRunnable(
            callback1,
            this@LibraryTranscribeController,
            material,
            callback,
        )


        val switchKey = "show_submit_audio_transcriptions_popup"

        // When the switch is on, the runnable runs only if the user confirms in the dialog;
        // otherwise it runs at once.
        val toAlert = ConfigManager.getInstance().getValue(switchKey, false)
        if (toAlert) {

            AlertDialogs.buildConfirmDialog(fragmentActivity,
                fragmentActivity.getString(R.string.dialog_submit_transcriptions_title),
                fragmentActivity.getString(R.string.dialog_submit_transcriptions_msg),
                fragmentActivity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                fragmentActivity.getString(R.string.dialog_submit_transcriptions_btn_no),
                null,
                runnable,
                null
            ).show()
            return
        }
        runnable.run()
    }

}
