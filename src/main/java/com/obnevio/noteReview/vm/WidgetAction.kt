/*
 * Maps each widget action to its intent action string, with three size variants and a refresh
 * action.
 */
package com.obnevio.noteReview.vm

enum class WidgetAction(val action: String) {
    ACTION_LARGE("com.obnevio.noteReview.ACTION_LARGE"),
    ACTION_MID("com.obnevio.noteReview.ACTION_MID"),
    ACTION_SMALL("com.obnevio.noteReview.ACTION_SMALL"),
    ACTION_REFRESH("com.obnevio.noteReview.ACTION_REFRESH_REVIEW_WIDGET")
}
