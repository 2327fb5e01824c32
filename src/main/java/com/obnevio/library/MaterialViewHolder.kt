/*
 * Binds a ThirdPartyMaterial to a half-screen-width cell: it sizes the thumbnail from the screen
 * width and the image's aspect ratio, loads it with Glide using a placeholder and rounded corners,
 * and sends taps to the listener.
 */
package com.obnevio.library

import android.view.View
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.library.bean.ThirdPartyMaterial
import org.jetbrains.anko.sdk27.coroutines.onClick
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners as RoundedCornerTransformation
import app.helper.CommonUtils as DimenUtils

class MaterialViewHolder(
    val rootView: View,
    private val thumbnailView: ImageView
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Computed once per holder on first use; for example, on a 1080px screen where 30dp is 90px,
     * the width is 990 and imageWidth is 495.
     */
    private val imageWidth by lazy {
        // Half of the available width once 30dp of margins are taken off
        val marginStart = DimenUtils.dpToPx(rootView.context, 30f)
        val width = DisplayUtils.getScreenWidth() - marginStart
        width / 2
    }

    fun bindTo(material: ThirdPartyMaterial, clickListener: ThirdPartyMaterialListener) {
        // Height is width times aspectRatio, so the ratio is height over width, and a missing
        // ratio gives a square; for example, 1.5 with width 495 gives 742px.
        val min = material.materialImage?.aspectRatio ?: 1f
        thumbnailView.updateLayoutParams {
            this.width = imageWidth.toInt()
            this.height = (imageWidth * min).toInt()
        }
        // The same 4dp radius is used on all four corners.
        val corner = DimenUtils.dpToPx(rootView.context, 4f).toFloat()
        Glide.with(thumbnailView)
            .load(material.thumbnailUrl)
            .placeholder(R.drawable.vd_album_default)
            .transform(RoundedCornerTransformation(corner, corner, corner, corner))
            .into(thumbnailView)

        // The listener is replaced on every bind, so a recycled holder reports only its latest
        // material.
        rootView.onClick {
            clickListener.onMaterialChosen(material)
        }
    }
}
