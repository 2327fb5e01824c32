/*
 * The JvmName makes these top-level declarations visible to Java as static members of a class
 * named TaskTracker. trackEvent sends an analytics event through Tracker and adds a priority label
 * only when a non-negative priority is given.
 */
@file:JvmName("TaskTracker")
package com.obnevio.task.matrix.helper

import com.evernote.client.tracker.Tracker
import com.obnevio.R

/**
 * JvmField exposes each array as a plain static field without a getter. Each attribute keeps its
 * index within its array, so reordering the entries changes where it sits.
 */
@JvmField
val aspectRatioTextViewAttrs = intArrayOf(
        R.attr.ucrop_artv_ratio_title,
        R.attr.ucrop_artv_ratio_x,
        R.attr.ucrop_artv_ratio_y
)

@JvmField
val cropViewAttrs = intArrayOf(
        R.attr.ucrop_aspect_ratio_x,
        R.attr.ucrop_aspect_ratio_y,
        R.attr.ucrop_circle_dimmed_layer,
        R.attr.ucrop_dimmed_color,
        R.attr.ucrop_frame_color,
        R.attr.ucrop_frame_stroke_size,
        R.attr.ucrop_grid_color,
        R.attr.ucrop_grid_column_count,
        R.attr.ucrop_grid_row_count,
        R.attr.ucrop_grid_stroke_size,
        R.attr.ucrop_show_frame,
        R.attr.ucrop_show_grid,
        R.attr.ucrop_show_oval_crop_frame
)

fun trackEvent(
        category: String,
        action: String,
        label: String,
        priority: Int = -1
) {
    // The default of -1, or any negative value, sends the event with no extra property map.
    if (priority < 0) {
        Tracker.trackEvent(
                category, action, label, null
        )
    } else {
        Tracker.trackEvent(
                category,
                action, label, null,
                mapOf(
                        "priority" to priorityLabel(priority)
                )
        )
    }
}

/**
 * Maps 3 to p1, 2 to p2 and 1 to p3; every other value, including 0, becomes p4, so trackEvent
 * with priority 0 sends "p4".
 */
fun priorityLabel(priority: Int): String {
    return when (priority) {
        3 -> "p1"
        2 -> "p2"
        1 -> "p3"
        else -> "p4"
    }
}
