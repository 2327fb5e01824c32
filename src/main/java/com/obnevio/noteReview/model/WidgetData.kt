/*
 * Holds one widget entry. createEmpty builds an entry with null text fields, no images and no
 * attachment. imageUris parses each image string with Uri.parse, creating a new list on every
 * access.
 */
package com.obnevio.noteReview.model

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class WidgetData(val guid: String?,
                      var title: String?,
                      var strContent: String?,
                      val imgContent:  List<String> = listOf(),
                      val hasAttach: Boolean,
                      val date: String?,
                      val isFinish: Boolean = false,
                      var isDeleted: Boolean = false,
                      val isOnlyTitle: Boolean = false) {
    companion object {
        fun createEmpty(): WidgetData {
            return WidgetData(null, null, null, hasAttach = false, date = null, isFinish = false)
        }
    }
    val imageUris: List<Uri?> get() {
        return imgContent.map {
            it?.let(Uri::parse)
        }

    }
}
