/*
 * Review filter kinds, each carrying the string resource id for its title.
 */
package com.obnevio.noteReview.ui

import com.obnevio.R

enum class ReviewFilterType(
    val titleId: Int
) {
    REVIEW_COUNT(R.string.nrs_review_count),
    REMIND_TIME(R.string.nrs_remind_time),
    TIME_LIMIT(R.string.nrs_review_time_limit),
    NOTEBOOK(R.string.notebook),
    TAG(R.string.tag)
}
