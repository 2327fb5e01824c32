package imaging

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads a picture of the album picker (a file's thumbnail, a folder's first file, a preview page)
 * from its local path into a view.
 */
object AvatarLoader {

    @JvmStatic
    fun load(view: ImageView, path: String?) {
        Glide.with(view).load(path).into(view)
    }

    /** Loads the picture at url into view with its corners rounded by radiusDp dp (a banner page). */
    @JvmStatic
    fun load(view: ImageView, url: String?, radiusDp: Int) {
        val radius = (radiusDp * view.resources.displayMetrics.density + 0.5f).toInt()
        Glide.with(view).load(url).transform(RoundedCorners(radius)).into(view)
    }
}
