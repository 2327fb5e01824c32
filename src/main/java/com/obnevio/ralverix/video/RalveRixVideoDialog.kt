package com.obnevio.ralverix.video

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.evernote.ui.MultiActionClickListener2
import com.evernote.ui.SwitchClickListener
import com.obnevio.R

/**
 * The save options of a pen note's replay (RalveRixContentBaseActivity, for premium accounts):
 * save the image or the video to the album, or cancel. The choice goes to the listener after the
 * dialog closes.
 */
class RalveRixVideoDialog(context: Context, val listener: SaveOptionListener) : Dialog(context) {

    interface SaveOptionListener {
        fun onImageSaveChosen()
        fun onVideoSaveChosen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ralverix_video_dialog)
        findViewById<View>(R.id.ralverix_save_image).setOnClickListener(MultiActionClickListener2(this, 6))
        findViewById<View>(R.id.ralverix_save_video).setOnClickListener(MultiActionClickListener2(this, 6))
        findViewById<View>(R.id.ralverix_save_cancel).setOnClickListener(SwitchClickListener(this, 5))
    }

    companion object {
        /** A click on one of the save options: the image row saves the image, the video row the video. */
        @JvmStatic
        fun onVideoClick(dialog: RalveRixVideoDialog, view: View) {
            dialog.dismiss()
            if (view.id == R.id.ralverix_save_image) {
                dialog.listener.onImageSaveChosen()
            } else {
                dialog.listener.onVideoSaveChosen()
            }
        }
    }
}
