package com.evernote.android.collect.integration

import androidx.annotation.StringRes
import com.obnevio.R

/**
 * The labels of the gallery's two mode tabs (the first is the document mode, the second the photo
 * mode) in each group of the image type copy test.
 */
enum class CollectImageTypeCopyGroup(
    @get:StringRes val firstTabStringRes: Int,
    @get:StringRes val secondTabStringRes: Int
) {
    A_CONTROL(R.string.collect_image_type_document, R.string.collect_image_type_photo),
    B_SCAN_COPY(R.string.collect_image_type_scan, R.string.collect_image_type_keep_as_photo)
}
