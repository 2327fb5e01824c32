/*
 * Builds widget RemoteViews for each size and variant that the ReviewWidgetVM base asks for,
 * through one lazily created shared instance. Every view starts from the 2x2 scaffold, which sets
 * the click targets. One content layout is then swapped into layout_widget_content: a hint, a
 * title with a tip line, the first image or the note's text.
 */
package com.obnevio.noteReview.ui

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.ReviewWidgetVM
import com.obnevio.noteReview.vm.WidgetAction
import logging3.Timber as AppLog

class ReviewWidgetFactory private constructor(): ReviewWidgetVM() {
    companion object {
        /**
         * The private constructor and this lazy property keep a single shared factory, created on
         * first access; lazy's default mode synchronizes that first creation.
         */
        val instance by lazy {
            ReviewWidgetFactory()
        }
    }

    /**
     * Large, mid and small item widgets differ only in their tip string and in hasUser, which is
     * true only for small.
     */
    override fun createLargeRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        return createItemWidget(
            context,
            context.resources.getString(R.string.note_review_attachment),
            noteData,
            false
        )
    }

    /**
     * Ignores noteData and shows a fixed icon and finish message, with the title bar hidden and
     * every tap opening the activity.
     */
    override fun createLargeMiuiRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        return createHintWidget(context, "\uD83D\uDC4D\uD83C\uDFFB", context.resources.getString(R.string.note_review_finish))
    }

    override fun createMidRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        return createItemWidget(
            context,
            context.resources.getString(R.string.note_review_no_content),
            noteData,
            false
        )
    }

    override fun createMidMiuiRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        // The log call runs only when the level check passes; noteData is ignored and a fixed
        // empty hint is shown.
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, " updateAsNoReview small")
        }
        return createHintWidget(context, "\uD83D\uDDD2\uFE0F", context.resources.getString(R.string.note_review_empty))
    }

    override fun createSmallRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        return createItemWidget(
            context,
            context.resources.getString(R.string.note_review_no_user),
            noteData,
            true
        )
    }

    override fun createSmallMiuiRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        val view = createScaffold(context, true)
        val contentViews = RemoteViews(context.packageName, R.layout.note_review_widget_layout_2x2_pure_img)
        view.run {
            setTextViewText(
                R.id.note_review_title,
                noteData.title
            )
            removeAllViews(R.id.layout_widget_content)
            // Only index 0 of the non-null uris passes the check, so at most one image is set and
            // shown.
            noteData.imageUris.filterNotNull().forEachIndexed { index, uri ->
                if (index < 1) {
                    contentViews.setImageViewBitmap(R.id.pure_img, getBitmapFromUri(context,uri))
                    contentViews.setViewVisibility(R.id.pure_img, View.VISIBLE)
                }
            }
            addView(R.id.layout_widget_content, contentViews)
        }
        return view
    }

    /**
     * Puts the title in the scaffold's title bar and the plain text in the pure-text content
     * layout.
     */
    override fun createDefaultRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        val view = createScaffold(context, true).apply {
            setTextViewText(R.id.note_review_title, noteData.title)
        }
        val contentViews =
            RemoteViews(context.packageName, R.layout.note_review_widget_layout_2x2_pure_text)
                .apply {
                    setTextViewText(R.id.note_review_content, noteData.strContent)
                }
        view.run {
            // Clearing the container first leaves exactly one content layout in it; every builder
            // here repeats this pair of steps.
            removeAllViews(R.id.layout_widget_content)
            addView(R.id.layout_widget_content, contentViews)
        }
        return view
    }

    override fun createFlipRemoteViews(context: Context, noteData: WidgetData): RemoteViews {
        return createDefaultRemoteViews(context, noteData)
    }

    /**
     * The widget root always opens the activity. With hasMenu, the title layout is shown and
     * next_area sends the ACTION_SMALL widget intent. Without it, the title is hidden and
     * next_area also opens the activity.
     */
    private fun createScaffold(context: Context, hasMenu: Boolean): RemoteViews {
        val pendingIntent = getActivityPendingIntent(context)
        return RemoteViews(context.packageName, R.layout.note_review_widget_layout_2x2_scaffold)
            .apply {
                setOnClickPendingIntent(R.id.widget_root, pendingIntent)
                setViewVisibility(R.id.title_layout, if (hasMenu) View.VISIBLE else View.GONE)
                setOnClickPendingIntent(
                    R.id.next_area,
                    if (hasMenu) getWidgetPendingIntent(context, WidgetAction.ACTION_SMALL) else pendingIntent
                )
            }
    }

    /**
     * The icon view is made visible and given the icon text, and the message goes below it; there
     * is no menu, so every tap opens the activity.
     */
    private fun createHintWidget(context: Context, icon: String, text: String): RemoteViews {
        return createScaffold(context, false).apply {
            val subView =
                RemoteViews(context.packageName, R.layout.note_review_widget_layout_2x2_notitle)
            subView.run {
                setViewVisibility(R.id.hint_icon, View.VISIBLE)
                setTextViewText(R.id.hint_icon, icon)
                setTextViewText(R.id.text_hint, text)
            }
            removeAllViews(R.id.layout_widget_content)
            addView(R.id.layout_widget_content, subView)
        }
    }

    private fun createItemWidget(
        context: Context,
        reviewTips: String,
        noteData: WidgetData,
        hasUser: Boolean
    ): RemoteViews {
        // The tip line goes into the hint slot with its icon hidden, while the note title fills
        // the scaffold's title bar.
        return createScaffold(context, true).apply {
            val contentViews = RemoteViews(
                context.packageName,
                R.layout.note_review_widget_layout_2x2_other
            ).apply {
                setViewVisibility(R.id.hint_icon, View.GONE)
                setTextViewText(R.id.text_hint, reviewTips)
            }
            setTextViewText(R.id.note_review_title, noteData.title)
            removeAllViews(R.id.layout_widget_content)
            addView(R.id.layout_widget_content, contentViews)
            // INVISIBLE rather than GONE hides the next icon and progress while keeping their
            // space, so the title bar does not shift.
            if (hasUser) {
                setViewVisibility(R.id.icon_next, View.INVISIBLE)
                setViewVisibility(R.id.review_process, View.INVISIBLE)
            }
        }
    }
}
