package com.obnevio.everreccard.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.evernote.engine.gnome.MultiActionClickListener
import com.evernote.ui.long_image.ViewClickDispatcher
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogEverreccardUploadAudioBinding
import com.obnevio.everreccard.helper.EverRecCardTracker

/**
 * The new-note "import audio" sheet: an audio file picked from the files (ActivityResultHandler makes
 * the note from it), or the guide page for sharing audio from another app; the details link explains
 * what the upload does.
 */
class EverRecCardUploadAudioBottomSheet : BottomSheetDialogFragment() {

    private var binding: DialogEverreccardUploadAudioBinding? = null

    private val pickAudio: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 0))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DialogEverreccardUploadAudioBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            val details = SpannableString(getString(R.string.everreccard_upload_audio_details))
            details.setSpan(
                UploadAudioDetailsSpan(this@EverRecCardUploadAudioBottomSheet, ContextCompat.getColor(requireContext(), R.color.c_707080)),
                0, details.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvDesc.text = details
            tvDesc.movementMethod = LinkMovementMethod.getInstance()
            optionFolder.setOnClickListener(ViewClickDispatcher(this@EverRecCardUploadAudioBottomSheet, 6))
            optionApp.setOnClickListener(MultiActionClickListener(this@EverRecCardUploadAudioBottomSheet, 7))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        /** Read by UploadSheetDismissListener; it carries no state. */
        @JvmField
        val staticInt = 0

        /** Opens the system picker for one audio file; the result makes the note. */
        @JvmStatic
        fun onImportFromFilesClicked(sheet: EverRecCardUploadAudioBottomSheet, view: View) {
            EverRecCardTracker.trackImportAudio()
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            sheet.pickAudio.launch(intent)
        }
    }
}
