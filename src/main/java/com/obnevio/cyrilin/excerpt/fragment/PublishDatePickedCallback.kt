/*
 * Writes a picked year and month into the publish-date field through a formatted string resource.
 */
package com.obnevio.cyrilin.excerpt.fragment

import com.obnevio.R

class PublishDatePickedCallback(private val fragment: EMExcerptEditFragment) : (Int, Int) -> Unit {
    override fun invoke(yearPicked: Int, monthPicked: Int) {
        // The month is shown as monthPicked + 1, so a picked 0 appears as 1.
        fragment.binding?.etTimePublish?.setText(
            fragment.resources.getString(
                R.string.format_book_publish_date,
                yearPicked,
                monthPicked + 1
            )
        )
    }
}
