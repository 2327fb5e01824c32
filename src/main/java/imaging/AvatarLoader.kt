package imaging

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a picture of the album picker (a file's thumbnail, a folder's first file, a preview page)
 * from its local path into a view.
 */
object AvatarLoader {

    @JvmStatic
    fun load(view: ImageView, path: String?) {
        Glide.with(view).load(path).into(view)
    }
}
