/*
 * Compound text-to-speech control that inflates tts_controller into itself and forwards button
 * clicks to a PageNavigator given through setNavigator. Until a navigator is set, every click is
 * ignored. The owner drives the display. showLoading and showPlayButton swap the spinner and the
 * play/pause button, and the setters change the icon, seek position and speed label.
 */
package com.obnevio.everheadset.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import navigation.PageNavigator

class TTSControllerView(context: Context,attrs: AttributeSet?) : ConstraintLayout(context,attrs) {
    private var playPauseView: ImageView? = null
    private var seekBar: SeekBar? = null
    private var speedView: TextView? = null
    private var loadingView: View? = null
    private var listener: PageNavigator? = null

    init {
        // Inflating with this view as root puts the layout's children inside it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.tts_controller,this)
        playPauseView = findViewById(R.id.iv_pause_play)
        seekBar = findViewById(R.id.seekbar)
        speedView = findViewById(R.id.speed)
        loadingView = findViewById(R.id.tts_loading)
        // Disabled, so the seek bar only shows progress set through setSeekProgress and cannot be
        // dragged.
        seekBar?.isEnabled = false

        findViewById<View>(R.id.iv_close).setOnClickListener {
            if (listener != null) listener?.close()
        }

        // Buttons map to navigator calls as the code has them: play/pause calls back, go_back
        // calls reload, go_next calls home and speed calls forward.
        playPauseView?.setOnClickListener{
            listener?.back()
        }

        findViewById<View>(R.id.go_back).setOnClickListener{
            listener?.reload()
        }

        findViewById<View>(R.id.go_next).setOnClickListener{
            listener?.home()
        }

        speedView?.setOnClickListener{
            listener?.forward()
        }
    }

    /**
     * Each click lambda reads the field when it runs, so a new or null navigator applies from the
     * next click.
     */
    fun setNavigator(navigator: PageNavigator?) {
        this.listener = navigator
    }

    fun showLoading(){
        loadingView?.visibility = View.VISIBLE
        // INVISIBLE keeps the button's space in the layout, so the controls don't shift while
        // loading.
        playPauseView?.visibility = View.INVISIBLE
    }

    fun showPlayButton(){
        loadingView?.visibility = View.GONE
        playPauseView?.visibility = View.VISIBLE
    }

    fun setPlayPauseIcon(resId: Int){
        playPauseView?.setImageResource(resId)
    }

    fun setSeekProgress(progress: Int){
        // SeekBar clamps values outside 0 to its max.
        seekBar?.progress = progress
    }

    fun setSpeedText(speed: String){
        // The speed string fills the argument of the tts_speed_text format, for example "1.5".
        speedView?.text = context.getString(R.string.tts_speed_text, speed)
    }

    /**
     * Static versions of the init click actions that act on the given controller's navigator and
     * do not read the clicked view.
     */
    companion object {
        /** The play/pause button's action, as its own listener runs it. */
        @JvmStatic
        fun onPlayPauseClick(view: TTSControllerView, v: View) {
            view.listener?.back()
        }

        /** The close button's action, as its own listener runs it. */
        @JvmStatic
        fun onCloseClick(view: TTSControllerView, v: View) {
            if (view.listener != null) view.listener?.close()
        }

        /** The speed button's action, as its own listener runs it. */
        @JvmStatic
        fun onForwardClick(view: TTSControllerView, v: View) {
            view.listener?.forward()
        }

        /** The go_back button's action (reload the page), as its own listener runs it. */
        @JvmStatic
        fun onBackClick(view: TTSControllerView, v: View) {
            view.listener?.reload()
        }

        /** The go_next button's action, as its own listener runs it. */
        @JvmStatic
        fun onNextClick(view: TTSControllerView, v: View) {
            view.listener?.home()
        }
    }
}
