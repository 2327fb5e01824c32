package com.evernote.android.collect.image

import android.os.Parcelable
import com.evernote.android.media.processor.ItemVersion
import kotlinx.parcelize.Parcelize

/**
 * How a collected image is treated: a photo, or a document page. The gallery's mode switcher maps
 * PHOTO (ordinal 0) to tab 1 and DOCUMENT (ordinal 1) to tab 0. A photo shows the media processor's
 * original file, a document its processed one (processorItemType).
 */
@Parcelize
enum class CollectImageMode(val processorItemType: ItemVersion) : Parcelable {
    PHOTO(ItemVersion.ORIGINAL),
    DOCUMENT(ItemVersion.NEW)
}
