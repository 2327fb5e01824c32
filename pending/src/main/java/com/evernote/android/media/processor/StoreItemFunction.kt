package com.evernote.android.media.processor

import android.net.Uri
import fs.t_2
import fs.w_2
import io.reactivex.internal.operators.observable.ObservableJust
import ps.a_2

/**
 * Pipeline step that applies the processor filter to a [MediaProcessorItem]. Items rejected by the
 * filter have their image files deleted and are dropped from the stream; all others are passed on.
 */
internal class StoreItemFunction(private val processor: MediaProcessor, private val uri: Uri) : (MediaProcessorItem) -> w_2<out MediaProcessorItem> {

    override fun invoke(mediaProcessorItem: MediaProcessorItem): w_2<out MediaProcessorItem> {
        return when {

            mediaProcessorItem.isValid() && !processor.processorFilter(uri, mediaProcessorItem) -> { //Cleanup files if processedImage discarded
                ItemVersion.values().forEach { version ->
                    processor.getImageFile(mediaProcessorItem, version).delete()
                }
                t_2.K()
            }

            else -> a_2.j(ObservableJust(mediaProcessorItem))
        }
    }

}
