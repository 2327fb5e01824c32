package app.ui.listener

import android.widget.TextView
import com.evernote.util.DialogFactory
import com.obnevio.everheadset.ui.dialog.DistinguishSpeakerDialog

/**
 * Passed to DialogFactory.createSpeakerCountDialog: on confirm the chosen speaker count is written
 * into [countView] of the distinguish-speaker [dialog].
 */
class SpeakerCountHolder(
    val dialog: DistinguishSpeakerDialog,
    val countView: TextView
) : DialogFactory.SpeakerCountListener
