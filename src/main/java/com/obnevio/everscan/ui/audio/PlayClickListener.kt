/*
 * Handles the play button: the first press starts playback, and later presses toggle between play
 * and pause while keeping the wave view's playback animation in step. Clicks within the interval
 * checked by ToastUtils2 are dropped, and if decoding has not yet delivered any samples, the start
 * is deferred through a delayed post on the switcher view.
 */
package com.obnevio.everscan.ui.audio

import android.view.View
import app.print.ToastUtils2
import com.obnevio.everscan.ScanEventTracker

internal class PlayClickListener (private val fragment: AudioPlayerFragment) : View.OnClickListener {
    private var startPending = false
    override fun onClick(v: View?) {
        if (ToastUtils2.isWithinInterval(500L)) {
            return
        }
        ScanEventTracker.trackAudioPlayer(fragment, "play")
        if (!fragment.playing) {
            if (fragment.getAudioUri() != null) {
                if (!fragment.isReady) {
                    // The startPending flag stops repeated taps during the wait from queuing more
                    // than one delayed start.
                    if (startPending) return
                    startPending = true
                    fragment.mAudioPlaySwitcherView.postDelayed({
                        startPending = false
                        // The fragment may be detached by the time the delayed start runs, and
                        // requireContext would then throw.
                        if (!fragment.isAdded) return@postDelayed
                        fragment.getPlayer()?.play(fragment.requireContext(), fragment.getAudioUri()!!, fragment.getMaterialName()!!)
                        fragment.playing = true
                        fragment.getWaveView().startPlayback()
                    }, 1200)
                } else {
                    fragment.getPlayer()?.play(fragment.requireContext(), fragment.getAudioUri()!!, fragment.getMaterialName()!!)
                    fragment.playing = true
                    fragment.getWaveView().startPlayback()
                }
            }
        } else {
            fragment.getPlayer()?.togglePlay()
            if (fragment.getPlayer()!!.isPlaying) {
                fragment.getWaveView().stopPlayback()
            } else {
                fragment.getWaveView().startPlayback()
            }
        }
    }

}
