/*
 * Fans LiveData values out to several screens by type, mostly forwarding the cast value to a
 * static handler on the target. Type 4 builds the graph fragment's processing description: the
 * emitted count picks a percentage and a level string, and these plus a fixed "30min" fill the
 * graph_processing format. The percentage and the time are then colored green before the text is
 * set. Unmatched types pass the raw value to the cloud font loader without a cast.
 */
package com.obnevio.ai.preview.fragment

import android.view.View
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptRemoveFragment
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.ralverix.activity.RalveRixCoverListActivity
import com.obnevio.ralverix.bean.CoverListInfo
import com.obnevio.jalnolix.ui.GraphProcessingFragment
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.ui.activity.UpdateLockPwdActivity
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.peltelio.comment.dialog.AllThreadDialog
import com.obnevio.peltelio.views.CloudFontClassifyFragment

class ProcessingDispatchObserver(val target: Any, val type: Int) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (type) {
            0 -> BindMobileAIPreviewGuideFragment.onLoadingChanged(
                target as BindMobileAIPreviewGuideFragment,
                t as Boolean?
            )
            1 -> BindMobileFragment.onLoadingChanged(target as BindMobileFragment, t as Boolean?)
            2 -> EMExcerptRemoveFragment.bindExcerpts(
                target as EMExcerptRemoveFragment,
                t as List<EMExcerptItemModel>?
            )
            3 -> RalveRixCoverListActivity.bindCoverList(
                target as RalveRixCoverListActivity, t as ArrayList<CoverListInfo>?
            )
            4 -> {
                val fragment = target as GraphProcessingFragment
                // This branch needs a non-null Int; the non-nullable cast fails on a null
                // emission.
                val count = t as Int
                val format = fragment.getString(R.string.graph_processing)
                // Counts below 500 give "10%", 500 through 999 give "50%", and 1000 or more give
                // "80%"; for example, 750 gives "50%" and 1000 gives "80%".
                val percent = when {
                    count < 500 -> "10%"
                    count in 500 until 1000 -> "50%"
                    else -> "80%"
                }
                // Uses the same thresholds as the percentage, so a count of 750 pairs "50%" with
                // the graph_processing_talent string, and 300 pairs "10%" with
                // graph_processing_start.
                val level = when {
                    count < 500 -> fragment.getString(R.string.graph_processing_start)
                    count in 500 until 1000 -> fragment.getString(R.string.graph_processing_talent)
                    else -> fragment.getString(R.string.graph_processing_king)
                }
                // The format receives the level, the percentage and the time, in that order.
                val text = String.format(format, level, percent, "30min")
                val builder = SpannableStringBuilder(text)
                // Two span objects are needed because setting the same span instance again on a
                // Spannable moves it, so a shared span would color only the time.
                val percentSpan = ForegroundColorSpan(
                    ContextCompat.getColor(fragment.requireContext(), R.color.new_evernote_green)
                )
                val timeSpan = ForegroundColorSpan(
                    ContextCompat.getColor(fragment.requireContext(), R.color.new_evernote_green)
                )
                // indexOf returns -1 when the text is absent, and the checks below also skip a
                // match at position 0, so a span is set only for a match found after the first
                // character.
                val percentIndex = builder.indexOf(percent)
                val timeIndex = builder.indexOf("30min")
                if (percentIndex > 0) {
                    builder.setSpan(
                        percentSpan, percentIndex, percent.length + percentIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (timeIndex > 0) {
                    // 5 为 "30min" 的长度
                    builder.setSpan(timeSpan, timeIndex, timeIndex + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                (fragment.view?.findViewById<View>(R.id.authorized_processing_desc) as AppCompatTextView).text = builder
            }
            5 -> UpdateLockPwdActivity.showResponse(
                target as UpdateLockPwdActivity, t as PrivateLockResponse<Boolean>?
            )
            6 -> AllThreadDialog.refreshThreadList(target as AllThreadDialog, t as List<CommentThread>?)
            else -> CloudFontClassifyFragment.loadAllCloudFonts(target as CloudFontClassifyFragment, t)
        }
    }
}
