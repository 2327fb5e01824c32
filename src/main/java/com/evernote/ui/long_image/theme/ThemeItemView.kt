/*
 * A grid cell for one theme: it inflates its own layout and shows a thumbnail plus overlays for
 * download state, selection and the VIP badge. setData first hides every overlay and then shows
 * the ones the ThemeData calls for. Because of this, a recycled cell never keeps the last item's
 * state. Thumbnails come either from a URL loaded by Glide or from a ready Bitmap. Each path
 * clears the other so that a late Glide result does not overwrite the image.
 */
package com.evernote.ui.long_image.theme

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evernote.ui.long_image.RingProgressView
import com.obnevio.R
import com.bumptech.glide.load.model.GlideUrl

class ThemeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.long_image_preview_theme_item, this)
    }

    fun setData(themeData: ThemeData) {
        // All four overlays are hidden first, because cells are reused and each bind must start
        // from a blank state.
        findViewById<View>(R.id.gray_background).visibility = View.GONE
        findViewById<RingProgressView>(R.id.loading).visibility = View.GONE
        findViewById<ImageView>(R.id.download).visibility = View.GONE
        findViewById<ImageView>(R.id.selected).visibility = View.GONE
        // Only states 2 and 3 show anything here. State 2 shows the download icon, state 3 shows
        // the progress ring on the gray background, and any other value leaves all of them hidden.
        when (themeData.downloadState) {
            2 -> {
                findViewById<ImageView>(R.id.download).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<RingProgressView>(R.id.loading).visibility = View.VISIBLE
                findViewById<View>(R.id.gray_background).visibility = View.VISIBLE
            }
        }
        // Selection is applied after the download state, so a selected theme in state 3 shows the
        // gray background, the progress ring and the check mark together.
        if (themeData.isSelected) {
            findViewById<View>(R.id.gray_background).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.selected).visibility = View.VISIBLE
        }
        // The badge is shown exactly when the theme is not unlocked.
        findViewById<ImageView>(R.id.vip_badge).visibility = if (themeData.isUnlocked()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setProgress(progress: Int) {
        // This only updates the ring's value. The ring is visible only while setData has put the
        // item in state 3.
        findViewById<RingProgressView>(R.id.loading).setCurrentProgress(progress)
    }

    fun setThumbnail(url: String?) {
        // A null URL cancels any Glide request on the view and empties it, instead of leaving the
        // previous cell's picture.
        if (url == null) {
            com.bumptech.glide.Glide.with(findViewById<ImageView>(R.id.thumbnail))
                .clear(findViewById<ImageView>(R.id.thumbnail))
            findViewById<ImageView>(R.id.thumbnail).setImageBitmap(null)
            return
        }
        // The URL is wrapped with ThemedAuthHeaderProvider.INSTANCE as the header source for the
        // request. The default album drawable shows while loading and on error.
        val glideUrl = GlideUrl(url, ThemedAuthHeaderProvider.INSTANCE)
        val options = com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.vd_album_default)
            .error(R.drawable.vd_album_default)
            .centerCrop()
        com.bumptech.glide.Glide.with(findViewById<ImageView>(R.id.thumbnail))
            .load(glideUrl)
            .apply(options).into(findViewById<ImageView>(R.id.thumbnail))
    }

    fun setThumbnail(bitmap: Bitmap?) {
        // A null bitmap returns at once and leaves whatever image is already showing.
        if (bitmap == null) {
            return
        }
        // The pending Glide request is cleared before the bitmap is set, so a slow URL load cannot
        // replace it afterwards.
        com.bumptech.glide.Glide.with(findViewById<ImageView>(R.id.thumbnail))
            .clear(findViewById<ImageView>(R.id.thumbnail))
        findViewById<ImageView>(R.id.thumbnail).setImageBitmap(bitmap)
    }

    companion object {
        const val INITIAL_FLAG: Int = 0
    }

}
