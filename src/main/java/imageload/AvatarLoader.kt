package imageload

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/**
 * Loads a profile image (avatar or page background) into a view with extra request headers, such
 * as the account's auth token for images served from the account's own service.
 */
object AvatarLoader {

    /**
     * The placeholder shows while loading and stays when the load fails or there is no url. A
     * header whose value is null (no auth token yet) is not sent.
     */
    @JvmStatic
    fun loadWithHeaders(view: ImageView, headers: Map<String, String?>, url: String?, @DrawableRes placeholder: Int) {
        if (url.isNullOrEmpty()) {
            view.setImageResource(placeholder)
            return
        }
        val builder = LazyHeaders.Builder()
        for ((name, value) in headers) {
            if (value != null) builder.addHeader(name, value)
        }
        Glide.with(view)
            .load(GlideUrl(url, builder.build()))
            .placeholder(placeholder)
            .error(placeholder)
            .into(view)
    }

    /**
     * Loads an image url (a notebook cover ...) with no extra headers; the placeholder shows while
     * loading and stays when the load fails or there is no url.
     */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int) {
        loadWithHeaders(view, emptyMap(), url, placeholder)
    }
}
