/*
 * Optional resource ids for an empty state's image, title and content.
 */
package com.evernote.task.model

data class EmptyObj(
    val imgRes : Int?,
    val titleRes : Int?,
    val contentRes : Int?
)
