package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins

/**
 * Pipeline step that applies the processor filter to a [MediaProcessorItem]. Items rejected by the
 * filter have their image files deleted and are dropped from the stream; all others are passed on.
 */
internal class StoreItemFunction(private val processor: MediaProcessor, private val uri: Uri) : (MediaProcessorItem) -> ObservableSource<out MediaProcessorItem> {

    override fun invoke(mediaProcessorItem: MediaProcessorItem): ObservableSource<out MediaProcessorItem> {
        return when {

            mediaProcessorItem.isValid() && !processor.processorFilter(uri, mediaProcessorItem) -> { //Cleanup files if processedImage discarded
                ItemVersion.values().forEach { version ->
                    processor.getImageFile(mediaProcessorItem, version).delete()
                }
                Observable.empty()
            }

            else -> RxJavaPlugins.onAssembly(ObservableJust(mediaProcessorItem))
        }
    }

}
