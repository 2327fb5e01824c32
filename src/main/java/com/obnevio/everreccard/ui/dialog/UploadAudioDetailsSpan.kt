/*
 * Clickable span for the upload-audio sheet's text. Tapping it opens an alert with the upload
 * details, and the span's text is drawn in the given color with an underline.
 */
package com.obnevio.everreccard.ui.dialog

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.obnevio.R

class UploadAudioDetailsSpan internal constructor(
        val sheet: EverRecCardUploadAudioBottomSheet,
        val color: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            // When the sheet is not attached, its context is null and the tap does nothing.
            sheet.context?.let { ctx ->
                androidx.appcompat.app.AlertDialog.Builder(ctx)
                    .setTitle(R.string.everreccard_upload_audio_details)
                    .setMessage(R.string.everreccard_upload_audio_details_content)
                    .setPositiveButton(R.string.everreccard_upload_audio_i_know){ d, _ ->

                    }
                    .setCancelable(true)
                    .show()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = true
        }
    }
