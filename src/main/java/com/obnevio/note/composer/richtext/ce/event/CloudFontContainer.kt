/*
 * Bundles two font lists and a queue of cloud-font materials awaiting download; the references are
 * fixed, but each collection stays mutable.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.annotation.Keep
import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import java.util.LinkedList

@Keep
data class CloudFontContainer(val fillFounts: ArrayList<Font>,
                              val waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>,
                              val notExistFonts: ArrayList<Font>)
