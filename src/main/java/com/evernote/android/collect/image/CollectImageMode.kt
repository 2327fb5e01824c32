package com.evernote.android.collect.image

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a collected image is treated: a photo, or a document page. The gallery's mode switcher maps
 * PHOTO (ordinal 0) to tab 1 and DOCUMENT (ordinal 1) to tab 0.
 */
@Parcelize
enum class CollectImageMode : Parcelable {
    PHOTO,
    DOCUMENT
}
