/*
 * Fetches the five image parts of a theme through Glide, one after another, and hands them to a
 * SingleEmitter, reporting progress to a DownloadCallback in steps of 20. Each loadBitmap call
 * blocks until its image arrives, so callers wrap loadThemeBitmaps in Single.create on a
 * background scheduler.
 */
package com.evernote.ui.long_image.theme

import android.graphics.Bitmap
import android.view.View
import androidx.annotation.WorkerThread
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.obnevio.material.vip.common.bean.LargeImageTheme
import io.reactivex.SingleEmitter

object ThemeBitmapLoader {

    data class ThemeBitmaps(
            val leftTop: Bitmap?,
            val leftBottom: Bitmap?,
            val rightTop: Bitmap?,
            val rightBottom: Bitmap?,
            val background: Bitmap?,
            val thumbnail: Bitmap?
    )

    interface DownloadCallback {
        fun onError(e: Throwable)
        fun onProgress(progress: Int)
        fun onSuccess(bitmaps: ThemeBitmaps)
    }

    fun loadThemeBitmaps(themeData: ThemeData, downLoadCallback: DownloadCallback, view: View, it: SingleEmitter<ThemeBitmaps>) {
        //if is local theme return
        if (themeData.isDefaultTheme()) {
            // A default theme with a stored preview returns it at once, with no download and no
            // progress; without a preview it goes on to the normal load.
            themeData.previewImage?.let { image ->
                it.onSuccess(image)
                return
            }
        }
        // A missing entity or part URL leaves that bitmap null instead of failing the load.
        val leftTop = (themeData.materialVip.entity as LargeImageTheme?)?.leftUp?.let {
            loadBitmap(view, it)
        }

        downLoadCallback.onProgress(20)
        val leftBottom = (themeData.materialVip.entity as LargeImageTheme?)?.leftLow?.let {
            loadBitmap(view, it)
        }

        downLoadCallback.onProgress(40)
        val rightTop = (themeData.materialVip.entity as LargeImageTheme?)?.rightUp?.let {
            loadBitmap(view, it)
        }

        downLoadCallback.onProgress(60)
        val rightBottom = (themeData.materialVip.entity as LargeImageTheme?)?.rightLow?.let {
            loadBitmap(view, it)
        }

        downLoadCallback.onProgress(80)
        val background = (themeData.materialVip.entity as LargeImageTheme?)?.background?.let {
            loadBitmap(view, it)
        }

        downLoadCallback.onProgress(100)
        // The thumbnail slot is always null here.
        it.onSuccess(ThemeBitmaps(leftTop, leftBottom, rightTop, rightBottom, background, null))
    }

    @WorkerThread
    private fun loadBitmap(view: View, s: String): Bitmap {
        // Blocks the calling thread through get(); a failed request throws, and Single.create
        // passes that error to the subscriber's error path.
        return Glide.with(view)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(GlideUrl(s, AuthHeaderProvider.INSTANCE))
                .submit()
                .get()
    }
}
