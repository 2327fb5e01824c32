/*
 * Gates the creation of meeting and short voice notes on the user's remaining transcription time.
 * Each entry point asks the wallet singleton to load the time and waits on a one-shot listener. A
 * 30-second fallback runnable is posted on the main looper. The result then runs the caller's
 * block, shows a warning dialog or shows a paywall. With no network, only a toast is shown and the
 * block never runs.
 */
package com.obnevio.peltelio.voice

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.wallet.WalletManager
import app.config2.ConfigManager
import kotlin.jvm.internal.Ref
import app.lanlevel.MediaHelper

fun createMeetingNote(context: Context, fragmentManager: FragmentManager, block: () -> Unit) {
    checkTranscriptionTime(context) { seconds, formattedData ->
        MediaHelper.logInfo("create meeting note transcriptionAvailableTime: $seconds")
        // AudioMeetingPop is in minutes. For example, 30 warns at 1800 seconds or less. The
        // default -1 gives -60, so it warns only at -60 or below. A timeout reports 0, which warns
        // whenever the config is 0 or more.
        if (seconds <= ConfigManager.getInstance().getValue("AudioMeetingPop", -1) * 60) {
            MeetingNoteTimeWarningDialog().apply {
                val bundle = Bundle()
                bundle.putString("formatted_data", formattedData)
                this.arguments = bundle
            }.also {
                // The dialog holds block as its continue action, so the note is created only
                // through the dialog.
                it.setContinueAction(block)
                it.show(fragmentManager, "MeetingNoteTimeWarningDialog")
            }
        } else {
            block()
        }
    }
}

fun createShortVoiceNote(context: Context, fragmentManager: FragmentManager, block: () -> Unit) {
    checkTranscriptionTime(context) { seconds, _ ->
        MediaHelper.logInfo("create short voice note transcriptionAvailableTime: $seconds")
        // A fetch timeout also reports 0, so a slow fetch ends in the paywall.
        if (seconds <= 0) {
            showTranscriptionPaywall(fragmentManager)
        } else {
            block()
        }
    }
}

/**
 * 30000 ms, the 30 seconds named in the timeout log.
 */
private val FETCH_TRANSCRIPTION_TIMEOUT = 30000L

private fun checkTranscriptionTime(context: Context, block: (Int, String?) -> Unit) {
    if (isNetworkUnreachable(context)) {
        showNetworkUnreachableToast(context)
        return
    }

    // Shared with the timeout runnable so it can tell whether the listener already answered.
    val isCallbackReceived = Ref.BooleanRef()
    val handler = Handler(context.mainLooper)

    val timeChangeListener = object : WalletManager.OnSelectionListener {
        override fun onSelected(seconds: Int, formattedData: String?) {
            isCallbackReceived.element = true
            block(seconds, formattedData)
            WalletManager.getInstance().removeSelectionListener(this)
            // Cancels the pending timeout; passing null clears everything on this handler, which
            // belongs to this call alone.
            handler.removeCallbacksAndMessages(null)
        }
    }

    // The listener is added before loadAvailableTime so an immediate answer is not missed.
    WalletManager.getInstance().addSelectionListener(timeChangeListener)
    handler.postDelayed(FetchTimeoutRunnable(
        isCallbackReceived,
        timeChangeListener,
        block
    ), FETCH_TRANSCRIPTION_TIMEOUT)

    WalletManager.getInstance().loadAvailableTime()
}


private fun isNetworkUnreachable(context: Context): Boolean {
    return DisplayUtils.isNetworkUnreachable(context)
}

private fun showNetworkUnreachableToast(context: Context) {
    context.apply {
        Toast.makeText(this, R.string.network_is_unreachable, Toast.LENGTH_SHORT).show()
    }
}

private fun showPaywall(fragmentManager: FragmentManager, type: RecordingNotePaywallType) {
    try {
        RecordingNotePaywallFragment().let {
            val bundle = Bundle()
            // The type travels as a Serializable argument, so RecordingNotePaywallType values must
            // serialize.
            bundle.putSerializable("type", type)
            it.arguments = bundle
            it.show(fragmentManager, "VoiceNotePaywallFragment")
        }
    } catch (t: Throwable) {
        MediaHelper.logError("showPayWall onFailure", t)
    }
}

fun showAiTimesPaywall(fragmentManager: FragmentManager, usedTimes: String, totalTimes: String) {
    showPaywall(fragmentManager, RecordingNotePaywallType.AiTimes(usedTimes, totalTimes))
}

fun showTranscriptionPaywall(fragmentManager: FragmentManager) {
    showPaywall(fragmentManager, RecordingNotePaywallType.RecordingTranscriptionTime)
}
