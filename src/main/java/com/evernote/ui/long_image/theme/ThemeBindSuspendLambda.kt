/*
 * Starts loading the bitmaps of a tapped theme and updates its view while the load runs.
 * ThemeBitmapLoader does the load on the io scheduler, and success or failure arrives on the main
 * thread. There a callback chosen by download state either marks the theme selected and notifies
 * binder.onThemeSelected, or shows a failure toast. Every call for a theme that is not yet
 * selected ends by refreshing the theme view with setData.
 */
package com.evernote.ui.long_image.theme

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.R
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal fun ThemeItemBinder.bindThemeData(themeData: ThemeData, holder: ThemeItemBinder.Holder, binder: ThemeItemBinder) {
    val selected: Boolean = themeData.isSelected
    // An already selected theme is left as it is, without even a view refresh.
    if (selected) {
        return
    }
    // A downloaded theme is loaded without progress; otherwise progress is shown while it downloads.
    when (themeData.downloadState) {
        DownloadState.DOWNLOADED -> {
            val downLoadCallback = object : ThemeBitmapLoader.DownloadCallback {
                override fun onError(e: Throwable) {
                    ToastUtils.makeText(R.string.preview_long_image_download_theme_failed, Toast.LENGTH_SHORT).show()
                }

                // No progress is shown for a theme that is already downloaded.
                override fun onProgress(progress: Int) {

                }

                override fun onSuccess(bitmaps: ThemeBitmapLoader.ThemeBitmaps) {
                    themeData.isSelected = true
                    binder.onThemeSelected.invoke(themeData, themeData.isSelected)
                }
            }
            val view = holder.themeView
            Single.create<ThemeBitmapLoader.ThemeBitmaps> { ThemeBitmapLoader.loadThemeBitmaps(themeData, downLoadCallback, view, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // The loaded bitmaps are stored as the preview, so a later load of
                                // a default theme can return them without downloading again.
                                themeData.previewImage = it
                                downLoadCallback.onSuccess(it)
                            }, {
                        if (logging3.Timber.isLoggable(6, null)) {
                            logging3.Timber.log(6, null, it, "[EVER_PIN] - load bitmap failed")
                        }
                        downLoadCallback.onError(it)

                    })

        }
        DownloadState.NOT_DOWNLOADED -> {
            val downLoadCallback = object : ThemeBitmapLoader.DownloadCallback {
                override fun onProgress(progress: Int) {
                    // Progress is reported from the io thread, so the view update is posted to the
                    // main looper.
                    Handler(Looper.getMainLooper()).post { holder.themeView.setProgress(progress) }
                }

                override fun onError(e: Throwable) {
                    // Restores the not-downloaded state and redraws, replacing the downloading
                    // state set below.
                    themeData.downloadState = DownloadState.NOT_DOWNLOADED
                    holder.themeView.setData(themeData)
                    ToastUtils.makeText(R.string.preview_long_image_download_theme_failed, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(bitmaps: ThemeBitmapLoader.ThemeBitmaps) {
                    themeData.isSelected = true
                    themeData.downloadState = DownloadState.DOWNLOADED
                    binder.onThemeSelected.invoke(themeData, themeData.isSelected)
                }
            }
            val view = holder.themeView
            Single.create<ThemeBitmapLoader.ThemeBitmaps> { ThemeBitmapLoader.loadThemeBitmaps(themeData, downLoadCallback, view, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                themeData.previewImage = it
                                downLoadCallback.onSuccess(it)
                            }, {
                        if (logging3.Timber.isLoggable(6, null)) {
                            logging3.Timber.log(6, null, it, "[EVER_PIN] - load bitmap failed")
                        }
                        downLoadCallback.onError(it)

                    })
            // Marks the theme as downloading so the setData call below shows the progress state.
            themeData.downloadState = DownloadState.DOWNLOADING
        }
        else -> {
        }
    }
    // Runs as soon as the load has started, before it finishes, so a theme that is not downloaded
    // is drawn in its downloading state.
    holder.themeView.setData(themeData)
}
