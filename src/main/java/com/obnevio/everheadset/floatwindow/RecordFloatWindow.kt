/*
 * Overlay for a recording session driven by SoldeLioController. It offers a play/pause toggle, a
 * mark button, and a spread area that opens the audio detail screen and hides the window. It
 * stores no position, so each show starts at the default spot.
 */
package com.obnevio.everheadset.floatwindow

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import soldelio.control.SoldeLioController

/**
 * Float window shown while a call is being recorded.
 */
class RecordFloatWindow(
    context: Context
) : FloatWindow(context) {

    override fun getLayoutRes(): Int {
        return R.layout.float_call_record
    }

    override fun getDefaultX(): Int {
        return DisplayUtils.getScreenWidth().toInt()
    }

    override fun getDefaultY(): Int {
        return (DisplayUtils.getScreenHeight() * 0.82).toInt()
    }

    override fun onViewInflated(view: View?) {

        findView<ImageView>(R.id.iv_play_pause)?.apply {

            // The icon shows the state after the click: pausing shows the play icon, and resuming
            // shows the pause icon.
            setOnClickListener {
                // Same toggle as the detail page: an active recording pauses, a paused one resumes.
                if (SoldeLioController.isActive()) {
                    SoldeLioController.pause()
                    setImageResource(R.drawable.ic_float_call_play)
                } else {
                    SoldeLioController.resume()
                    setImageResource(R.drawable.ic_float_call_pause)
                }
            }
        }

        findView<ImageView>(R.id.iv_mark)?.apply {
            setOnClickListener(MarkClickListener.instance)
        }

        findView<View>(R.id.cl_spread)?.apply {
            setOnClickListener { onCloseClicked(it) }
        }

        // Syncs the icon with the controller on every show, since the state may have changed while
        // the window was hidden.
        findView<ImageView>(R.id.iv_play_pause)?.apply {
            val expandImg = if (SoldeLioController.isActive()) R.drawable.ic_float_call_pause
           else R.drawable.ic_float_call_play
            setImageResource(expandImg)
        }
    }

    /**
     * The window hides even when the service is not running and no detail screen opens.
     */
    fun onCloseClicked(view: View) {
        if (SoldeLioUtils.isSoldeLioServiceRunning()) {
            SoldeLioCoreActivity.launchAudioDetail(context)
        }
        hide()
    }

}
