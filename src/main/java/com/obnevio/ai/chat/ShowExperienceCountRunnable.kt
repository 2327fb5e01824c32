/*
 * Makes the experience-count text view visible and fills it with the given count through the
 * amsc_pdf_ai_experience_count format.
 */
package com.obnevio.ai.chat

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R

/**
 * 显示体验次数 Runnable
 *
 * 在主线程更新体验次数显示。
 *
 * @param activity 所属的 PdfAiChatActivity
 * @param count 体验次数
 */
class ShowExperienceCountRunnable(
    private val activity: PdfAiChatActivity,
    private val count: Int
) : Runnable {
    override fun run() {
        // Both lines fetch the view separately, and a missing view skips each step.
        activity.findViewById<AppCompatTextView>(R.id.tv_valid_count)?.visibility = View.VISIBLE
        activity.findViewById<AppCompatTextView>(R.id.tv_valid_count)?.text =
            activity.getString(R.string.amsc_pdf_ai_experience_count, count.toString())
    }
}
