package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.media.processor.ItemVersion
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * Deletes every file in the collect storage directory that doesn't belong to one of the given items.
 */
class DeleteFilesTask(private val collectManager: CollectManager,
                      private val items: List<MediaProcessorItem>,
                      private val mediaProcessor: MediaProcessor, private val deletedFiles: Ref.IntRef
) : Action {

    override fun run() {
        // listFiles returns null for a missing or non-directory path, and the !! then throws.
        val files = collectManager.storage.storageDir.listFiles()
        val currentFiles = ArrayList(files!!.toList())

        this@DeleteFilesTask.items.forEach {
            ItemVersion.values().forEach { version ->
                mediaProcessor.getImageFile(it, version).run { currentFiles.remove(this) }
            }
        }
        currentFiles.forEach { file->
            if (file.delete()) {
                // The count goes up only when delete returns true.
                deletedFiles.element++
            }
        }
    }
}
