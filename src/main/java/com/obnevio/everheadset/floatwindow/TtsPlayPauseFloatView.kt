/*
 * Shows a floating TTS control with a progress ring, a play/pause icon and a speed label. On
 * inflation it wires the click handlers and seeds each widget from TtsManager. After that,
 * updateState applies each PlayStateInfo event only to the widget that the event concerns.
 */
package com.obnevio.everheadset.floatwindow

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.playback.PlayState
import com.evernote.ui.GenericViewClickHandler
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.RingProgressView
import com.obnevio.R
import com.obnevio.everheadset.bean.PlayStateInfo
import com.obnevio.everheadset.tts.TtsManager
import logging3.Timber as Logger

/**
 * Tts 悬浮窗
 */
class TtsPlayPauseFloatView(ctx: Context) : FloatWindow(ctx) {

    /**
     * These widget references stay null until onViewInflated runs, so every later access uses safe
     * calls.
     */
    private var ringProgressView: RingProgressView? = null
    private var speedTextView: TextView? = null
    private var iconTogglePlayAndPause: ImageView? = null

    override fun onViewInflated(view: View?) {
        view?.let {
            ringProgressView = it.findViewById(R.id.circle_progress)
            iconTogglePlayAndPause = it.findViewById(R.id.ic_pause_play)
            speedTextView = it.findViewById(R.id.speed)
            it.findViewById<View>(R.id.expand).setOnClickListener(GenericViewClickHandler(this, 2))
            ringProgressView?.setOnClickListener(ProgressClickListener)
            speedTextView?.setOnClickListener(SpeedClickListener)
        }
        // Events sent before inflation found null widgets and changed nothing, so the icon, speed
        // and progress are set here from TtsManager's current state.
        iconTogglePlayAndPause?.setImageResource(if (TtsManager.isPlaying()) R.drawable.ic_float_tts_pause else R.drawable.ic_float_tts_play)
        speedTextView?.text = context.getString(R.string.tts_speed_text,TtsManager.getPlaybackSpeed())
        ringProgressView?.currentProgress = TtsManager.getProgress()
    }

    override fun getLayoutRes() = R.layout.float_tts_play_pause

    override fun getDefaultX() = DisplayUtils.getScreenWidth().toInt()

    /**
     * For example, on a 2000-pixel-tall screen this gives y = 1640.
     */
    override fun getDefaultY() = (DisplayUtils.getScreenHeight() * 0.82).toInt()

    fun updateState(playStateInfo: PlayStateInfo) {
        when (playStateInfo.state) {
            PlayState.START_PLAY -> {
                iconTogglePlayAndPause?.setImageResource(R.drawable.ic_float_tts_pause)
            }

            PlayState.PROGRESS -> {
                ringProgressView?.currentProgress = playStateInfo.progress
            }

            PlayState.PAUSE ->  {
                iconTogglePlayAndPause?.setImageResource(R.drawable.ic_float_tts_play)
            }

            PlayState.CHANGE_SPEED -> {
                // The new speed arrives as the event's msg and is formatted with the same string
                // used for the initial speed.
                speedTextView?.text = context.getString(R.string.tts_speed_text,playStateInfo.msg)
            }

            PlayState.ERROR -> {
                iconTogglePlayAndPause?.setImageResource(R.drawable.ic_float_tts_play)
            }

            PlayState.COMPLETE -> {
                // Completion also resets the ring to 0, while PAUSE and ERROR keep the last
                // progress shown.
                ringProgressView?.currentProgress =0
                iconTogglePlayAndPause?.setImageResource(R.drawable.ic_float_tts_play)
            }

            else -> {
                // Any other state changes nothing and is only logged when the logger allows it.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "do nothing")
                }
            }
        }
    }
}
