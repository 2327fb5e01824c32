/*
 * Builds the RemoteViews for the 4x4 note review widget: buildScaffold wires the shared frame, and
 * each create…RemoteViews override swaps a variant layout into layout_widget_content. Compared
 * with the 4x2 widget it has larger image grids, a review_note_date line filled from data.date on
 * note variants and hidden on message variants, a logo text on message views, and the next icon
 * itself, rather than a separate area, sending ACTION_LARGE.
 */
package com.obnevio.noteReview.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.ReviewWidgetState
import com.obnevio.noteReview.vm.ReviewWidgetVM
import com.obnevio.noteReview.vm.WidgetAction
import logging3.Timber as AppLogger

class NoteReviewWidget4x4 : ReviewWidgetVM() {

    /**
     * Six slots of the pure-image layout; createSmallMiuiRemoteViews fills them in order and drops
     * images beyond the sixth.
     */
    private val largeImageIds = intArrayOf(
        R.id.large_img_1,
        R.id.large_img_2,
        R.id.large_img_3,
        R.id.large_img_4,
        R.id.large_img_5,
        R.id.large_img_6
    )

    /**
     * Three slots of the text-and-image layout used by createFlipRemoteViews.
     */
    private val textImageIds = intArrayOf(
        R.id.text_img_1,
        R.id.text_img_2,
        R.id.text_img_3
    )

    companion object {
        // Built once on first access to factory.value and shared afterwards.
        val factory: Lazy<NoteReviewWidget4x4> = lazy {
            NoteReviewWidget4x4()
        }
    }

    /**
     * progressVisibility and isReviewingNote work as in the 4x2 scaffold, except the next click is
     * attached to icon_next and sends ACTION_LARGE. With progressVisibility false, icon_next is
     * INVISIBLE and its click falls back to the activity intent.
     */
    private fun buildScaffold(context: Context, progressVisibility: Boolean, isReviewingNote: Boolean): RemoteViews {
        val scaffoldLayout = R.layout.note_review_widget_layout_4x4_scaffold
        val finalLayout = RemoteViews(context.packageName, scaffoldLayout)
        val defaultIntent = getActivityPendingIntent(context)
        finalLayout.setOnClickPendingIntent(R.id.widget_root, defaultIntent)

        val showLabelVisibility = if (progressVisibility) View.VISIBLE else View.INVISIBLE
        val titleVisibility = if (isReviewingNote) View.VISIBLE else View.GONE

        finalLayout.setViewVisibility(R.id.icon_next, showLabelVisibility)
        finalLayout.setViewVisibility(R.id.review_process, showLabelVisibility)
        finalLayout.setViewVisibility(R.id.note_review_title, titleVisibility)

        if (progressVisibility) {
            finalLayout.setTextViewText(R.id.review_process, ReviewWidgetState.getProgressText())
        }

        val nextClickIntent = if (progressVisibility) {
            getWidgetPendingIntent(context, WidgetAction.ACTION_LARGE)
        } else {
            defaultIntent
        }
        finalLayout.setOnClickPendingIntent(R.id.icon_next, nextClickIntent)
        return finalLayout
    }

    /**
     * logo is written into the logo view, which buildNoteView hides, so only message views show
     * it; the frame omits progress, title and the date line. Both callers pass fixed literal
     * strings as logo.
     */
    private fun buildMessageView(context: Context, logo: String, hint: String): RemoteViews {
        val finalLayout = buildScaffold(context, false, false)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x4_other
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.text_hint, hint)
        defaultView.setTextViewText(R.id.logo, logo)
        defaultView.setViewVisibility(R.id.logo, View.VISIBLE)

        // The date line has to be hidden here because buildScaffold never sets its visibility.
        finalLayout.setViewVisibility(R.id.review_note_date, View.GONE)
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)
        return finalLayout
    }

    /**
     * Note frame plus the generic hint layout with its logo hidden and the date line filled from
     * data.date.
     */
    private fun buildNoteView(
        context: Context,
        hint: String,
        data: WidgetData,
        isSmallView: Boolean
    ): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x4_other
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.text_hint, hint)
        defaultView.setViewVisibility(R.id.logo, View.GONE)

        finalLayout.setViewVisibility(R.id.review_note_date, View.VISIBLE)
        finalLayout.setTextViewText(R.id.review_note_date, data.date)
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)

        // Added after the scaffold's VISIBLE calls, so these win; the ACTION_LARGE click on
        // icon_next remains but its view is INVISIBLE.
        if (isSmallView) {
            finalLayout.setViewVisibility(R.id.icon_next, View.INVISIBLE)
            finalLayout.setViewVisibility(R.id.review_process, View.INVISIBLE)
        }
        return finalLayout
    }

    /**
     * The large, mid and small note variants differ only in the hint string, and small also hides
     * the progress and next icon.
     */
    override fun createLargeRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val attachment = context.resources.getString(R.string.note_review_attachment)
        return buildNoteView(context, attachment, data, false)
    }

    override fun createLargeMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val deliver = context.resources.getString(R.string.note_review_finish)
        return buildMessageView(context, "\uD83D\uDC4D\uD83C\uDFFB", deliver)
    }

    override fun createMidRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val showNoContent = context.resources.getString(R.string.note_review_no_content)
        return buildNoteView(context, showNoContent, data, false)
    }

    override fun createMidMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, " updateAsNoReview large ")
        }
        val showNoReview = context.resources.getString(R.string.note_review_empty)
        return buildMessageView(context, "\uD83D\uDDD2\uFE0F", showNoReview)
    }

    override fun createSmallRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val showNullUser = context.resources.getString(R.string.note_review_no_user)
        return buildNoteView(context, showNullUser, data, true)
    }

    override fun createSmallMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x4_pure_img
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        // Null URIs are dropped before numbering, and indexes 6 and up are skipped without loading
        // a bitmap. With eight URIs of which two are null, the remaining six fill large_img_1 to
        // large_img_6 in order; unfilled slots keep their layout visibility.
        for ((index, uri) in data.imageUris.filterNotNull().withIndex()) {
            if (index > largeImageIds.size - 1) {
                continue
            }
            val bitmap = getBitmapFromUri(context, uri)
            defaultView.setImageViewBitmap(largeImageIds[index], bitmap)
            defaultView.setViewVisibility(largeImageIds[index], View.VISIBLE)
        }

        finalLayout.setViewVisibility(R.id.review_note_date, View.VISIBLE)
        finalLayout.setTextViewText(R.id.review_note_date, data.date)
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)
        return finalLayout
    }

    override fun createDefaultRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x4_pure_text
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.note_review_content, data.strContent)

        finalLayout.setViewVisibility(R.id.review_note_date, View.VISIBLE)
        finalLayout.setTextViewText(R.id.review_note_date, data.date)
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)

        // Checked after the date was made visible, and RemoteViews replays actions in order, so a
        // deleted note ends with the date hidden while title and content still show.
        if (data.isDeleted) {
            finalLayout.setViewVisibility(R.id.review_note_date, View.GONE)
        }

        return finalLayout
    }

    override fun createFlipRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x4_text_img
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.note_review_content, data.strContent)

        // Same filtering as the image grid but capped at three: with five non-null URIs, the first
        // three land in text_img_1 to text_img_3 and the other two are never decoded.
        for ((index, uri) in data.imageUris.filterNotNull().withIndex()) {
            if (index > textImageIds.size - 1) {
                continue
            }
            val bitmap = getBitmapFromUri(context, uri)
            defaultView.setImageViewBitmap(textImageIds[index], bitmap)
            defaultView.setViewVisibility(textImageIds[index], View.VISIBLE)
        }

        finalLayout.setViewVisibility(R.id.review_note_date, View.VISIBLE)
        finalLayout.setTextViewText(R.id.review_note_date, data.date)
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)
        return finalLayout
    }
}
