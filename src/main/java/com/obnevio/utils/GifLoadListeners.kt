/*
 * Builds a Glide listener for GIF requests that sets the animation's loop count when the drawable
 * is ready and logs load failures.
 */
package com.obnevio.utils

import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import logging3.Timber as Logger

object GifLoadListeners {

    /**
     * 用于设置GIF循环次数
     */
    fun createGifListener(loopCount: Int) = object : RequestListener<GifDrawable> {
        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
        ): Boolean {
            if (resource != null) {
                // The listener runs before Glide hands the drawable to the target, so the loop
                // count is already set when playback starts.
                resource.setLoopCount(loopCount)
            }
            // Returning false lets Glide go on to deliver the resource to the target.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>?,
            isFirstResource: Boolean,
        ): Boolean {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "gif load failed...info:${e?.message}")
            }
            // Returning false also lets Glide pass the failure on to the target.
            return false
        }
    }
}
