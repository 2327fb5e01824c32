/*
 * Builds the RemoteViews for the 4x2 note review widget, one per variant, through the
 * create…RemoteViews overrides of ReviewWidgetVM. Every variant starts from buildScaffold, which
 * inflates the shared frame and wires its tap targets, then swaps a variant layout into
 * layout_widget_content. Message variants go through buildMessageView, hint variants through
 * buildNoteView, and the image and text variants fill title, content and image slots directly.
 * Tapping the widget root always opens the activity; next_area either sends ACTION_MID or opens
 * the activity too.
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

/**
 * The constructor is private, so the shared instance comes from factory, which builds it on first
 * access.
 */
class NoteReviewWidget4x2 private constructor() : ReviewWidgetVM() {

    /**
     * Image slots of the pure-image layout, filled in order by createSmallMiuiRemoteViews; their
     * count caps how many images show.
     */
    private val midImageIds = intArrayOf(
        R.id.mid_img_1,
        R.id.mid_img_2,
        R.id.mid_img_3,
        R.id.mid_img_4
    )

    /**
     * Holds one id, so createFlipRemoteViews has a single image slot.
     */
    private val midIconIds = intArrayOf(R.id.review_mid_icon)

    companion object {
        val factory: Lazy<NoteReviewWidget4x2> = lazy {
            NoteReviewWidget4x2()
        }
    }

    /**
     * progressVisibility true shows the progress text and next icon and makes next_area send
     * ACTION_MID; false hides them with INVISIBLE, keeping their space, and makes next_area open
     * the activity like the root. isReviewingNote shows the title or removes it with GONE. For
     * example buildScaffold(ctx, false, false) hides progress, next icon and title, and both tap
     * targets open the activity.
     */
    private fun buildScaffold(context: Context, progressVisibility: Boolean, isReviewingNote: Boolean): RemoteViews {
        // 填充Widget布局
        val scaffoldView = R.layout.note_review_widget_layout_4x2_scaffold
        val finalLayout = RemoteViews(context.packageName, scaffoldView)
        val defaultIntent = getActivityPendingIntent(context)
        finalLayout.setOnClickPendingIntent(R.id.widget_root, defaultIntent)

        val showLabelVisibility = if (progressVisibility) View.VISIBLE else View.INVISIBLE
        val titleVisibility = if (isReviewingNote) View.VISIBLE else View.GONE
        finalLayout.setViewVisibility(R.id.icon_next, showLabelVisibility)
        finalLayout.setViewVisibility(R.id.review_process, showLabelVisibility)
        finalLayout.setViewVisibility(R.id.note_review_title, titleVisibility)

        if (progressVisibility) {
            // The text comes from shared ReviewWidgetState, not from the WidgetData of the variant
            // being built.
            finalLayout.setTextViewText(R.id.review_process, ReviewWidgetState.getProgressText())
        }

        val nextClickIntent = if (progressVisibility) {
            getWidgetPendingIntent(context, WidgetAction.ACTION_MID)
        } else {
            defaultIntent
        }
        finalLayout.setOnClickPendingIntent(R.id.next_area, nextClickIntent)
        return finalLayout
    }

    /**
     * Frame with no progress or title, holding only the given message in the text_hint view of the
     * generic layout.
     */
    private fun buildMessageView(context: Context, message: String): RemoteViews {
        val finalLayout = buildScaffold(context, false, false)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x2_other
        val finalView = RemoteViews(context.packageName, defaultViewLayout)
        finalView.setTextViewText(R.id.text_hint, message)
        // Clearing first leaves just this one child in the container, since addView appends after
        // whatever the scaffold layout already placed there.
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, finalView)
        return finalLayout
    }

    /**
     * Shows the note title above a hint in the generic layout; the frame keeps its progress, next
     * icon and ACTION_MID tap.
     */
    private fun buildNoteView(
        context: Context,
        hint: String,
        data: WidgetData,
        isSmallView: Boolean
    ): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x2_other
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.text_hint, hint)

        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)

        // RemoteViews applies actions in the order they were added, so these calls override the
        // VISIBLE set by buildScaffold; the ACTION_MID click on next_area stays in place.
        if (isSmallView) {
            finalLayout.setViewVisibility(R.id.icon_next, View.INVISIBLE)
            finalLayout.setViewVisibility(R.id.review_process, View.INVISIBLE)
        }

        return finalLayout
    }

    /**
     * The large, mid and small overrides share buildNoteView and differ only in the hint string;
     * small also hides progress and next icon.
     */
    override fun createLargeRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val attachment = context.resources.getString(R.string.note_review_attachment)
        return buildNoteView(context, attachment, data, false)
    }

    override fun createLargeMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val deliver = context.resources.getString(R.string.note_review_finish)
        return buildMessageView(context, deliver)
    }

    override fun createMidRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val showNoContent = context.resources.getString(R.string.note_review_no_content)
        return buildNoteView(context, showNoContent, data, false)
    }

    override fun createMidMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, " updateAsNoReview mid")
        }
        val showNoReview = context.resources.getString(R.string.note_review_empty)
        return buildMessageView(context, showNoReview)
    }

    override fun createSmallRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val showNullUser = context.resources.getString(R.string.note_review_no_user)
        return buildNoteView(context, showNullUser, data, true)
    }

    override fun createSmallMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x2_pure_img
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        // Null URIs are dropped before numbering, so images shift forward into the first slots;
        // indexes past the last slot are skipped before any bitmap is loaded. With six non-null
        // URIs, the first four fill mid_img_1 to mid_img_4 and the last two are never decoded.
        // Slots left without an image keep their layout visibility.
        for ((index, uri) in data.imageUris.filterNotNull().withIndex()) {
            if (index > midImageIds.size - 1) {
                continue
            }
            val bitmap = getBitmapFromUri(context, uri)
            defaultView.setImageViewBitmap(midImageIds[index], bitmap)
            defaultView.setViewVisibility(midImageIds[index], View.VISIBLE)
        }
        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)
        return finalLayout
    }

    override fun createDefaultRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x2_pure_text
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.note_review_content, data.strContent)

        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)
        return finalLayout
    }

    override fun createFlipRemoteViews(context: Context, data: WidgetData): RemoteViews {
        val finalLayout = buildScaffold(context, true, true)
        finalLayout.setTextViewText(R.id.note_review_title, data.title)

        val defaultViewLayout = R.layout.note_review_widget_layout_4x2_text_img
        val defaultView = RemoteViews(context.packageName, defaultViewLayout)
        defaultView.setTextViewText(R.id.note_review_content, data.strContent)

        // Every image goes into the single icon slot, so the last one is shown
        for (uri in data.imageUris.filterNotNull()) {
            val bitmap = getBitmapFromUri(context, uri)
            defaultView.setImageViewBitmap(midIconIds[0], bitmap)
            defaultView.setViewVisibility(midIconIds[0], View.VISIBLE)
        }

        finalLayout.removeAllViews(R.id.layout_widget_content)
        finalLayout.addView(R.id.layout_widget_content, defaultView)
        return finalLayout
    }
}
