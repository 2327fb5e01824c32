/*
 * Requests a speaker-separated translation for a row's material and switches the row between its
 * translate button and its progress frame depending on the result. A Right result marks the
 * material with translateState 1, shows the progress frame, records analytics and stores the
 * chosen language for that material. A Left result resets translateState to 0 and restores the
 * button.
 */
package com.obnevio.everscan.audiolist

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.library.TranslateManager
import com.obnevio.utils.AccountPrefs
import either.Either

internal object TranslateWithSpeakerCoroutine {
    /**
     * 区分说话人翻译
     */
    suspend fun translateWithSpeaker(
        holder: AudioListAdapter.ChildHolder,
        translateLang: String,
        speakerNumber: Int,
        lang: String
    ) {
        // Only translateLang and speakerNumber shape the request; lang is used only for tracking
        // below.
        val result = TranslateManager.earPhoneTranslate(holder.material, translateLang, speakerNumber, TranslateType.UNDEFINED.type)
        if (result is Either.Right) {
            holder.material.translateState = 1
            (holder.itemView.findViewById<android.view.View>(R.id.material_item_translate) as AppCompatImageView).visibility = View.GONE
            (holder.itemView.findViewById<android.view.View>(R.id.material_item_translate_progress_frame) as FrameLayout).visibility =
                View.VISIBLE
            // The source plus the display language lang are tracked, not translateLang.
            holder.trackLanguageSelected(holder.material.source, lang)
            // The chosen language is stored both here and in AccountPrefs, keyed by materialId;
            // here a null id becomes an empty key, while AccountPrefs receives the id as is.
            SoldeLioUtils.setCurrentLanguage(
                holder.material.materialId.orEmpty(),
                translateLang
            )
            AccountPrefs.putString(
                Evernote.getAppContext(),
                holder.material.materialId,
                translateLang
            )
        }
        if (result is Either.Left) {
            // Only an IllegalArgumentException produces a toast; other errors fall through
            // silently, but the row below is still reset.
            when (val error = result.a) {
                is IllegalArgumentException -> {
                    ToastUtils.show(error.message, 1)
                }
            }
            holder.material.translateState = 0
            (holder.itemView.findViewById<android.view.View>(R.id.material_item_translate) as AppCompatImageView).visibility = View.VISIBLE
            (holder.itemView.findViewById<android.view.View>(R.id.material_item_translate_progress_frame) as FrameLayout).visibility =
                View.GONE
        }
    }
}
