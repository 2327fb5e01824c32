package com.evernote.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obnevio.R

/**
 * The editor's "attach" choices (photo, file, audio file, recording, OCR, handwriting, material), shown as a list over
 * the note. The recording row shows only with EXTRA_SHOW_RECORDING. A pick goes to the target fragment (the editor,
 * set by NoteAttachmentRunnable) as handleAttachmentType(type); pulling the list down from its top dismisses it.
 */
class NoteAttachmentDialog : DialogFragment() {

    /** What the user chose to attach, with the label of its row. */
    enum class AttachmentType(val labelRes: Int) {
        ATTACH_PHOTO(R.string.picture),
        ATTACH_FILE(R.string.file),
        ATTACH_AUDIO_FILE(R.string.attach_audio),
        RECORD_AUDIO(R.string.library_add_record_audio),
        OCR(R.string.basic_ocr),
        CREATE_HANDWRITING(R.string.handwriting),
        MATERIAL(R.string.note_attachment_material)
    }

    /** The top of the list's first row at the previous scroll step (AttachmentScrollListener); MAX_VALUE: none yet. */
    @JvmField
    var lastTop = Int.MAX_VALUE

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val showRecording = arguments?.getBoolean(EXTRA_SHOW_RECORDING, true) ?: true
        val types = AttachmentType.values().filter { showRecording || it != AttachmentType.RECORD_AUDIO }
        val labels = types.map { getString(it.labelRes) }.toTypedArray<CharSequence>()
        val dialog = AlertDialog.Builder(requireActivity())
            .setItems(labels) { _, which ->
                (targetFragment as? NewNoteFragment<*>)?.handleAttachmentType(types[which])
            }
            .create()
        dialog.setOnShowListener { dialog.listView?.setOnScrollListener(AttachmentScrollListener(this)) }
        return dialog
    }

    companion object {
        const val EXTRA_SHOW_RECORDING = "EXTRA_SHOW_RECORDING"
    }
}
