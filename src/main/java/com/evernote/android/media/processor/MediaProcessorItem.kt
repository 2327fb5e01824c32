package com.evernote.android.media.processor

/**
 * Concrete [MediaProcessor] item that is created by resolving a URI. Holds
 * information about the identity of the image resolved by the processor.
 */
data class MediaProcessorItem internal constructor(val id: Int,
                                                   val name: String,
                                                   val hash: String,
                                                   val title: String?,
                                                   val isScreenshot: Boolean,
                                                   val decision: MediaProcessorDecision = MediaProcessorDecision.ACTIVE) : Comparable<MediaProcessorItem> {

    /**
     * Returns `true` if this item is valid, represents an ok state created by processing
     * a certain URI and `false` otherwise.
     */
    fun isValid() = this != INVALID

    /**
     * Returns a serialized String of this object that can be persisted permanently.
     */
    fun toPersistableString(): String = GsonHolder.gson.toJson(this)!!

    override fun compareTo(other: MediaProcessorItem) = id.compareTo(other.id)

    companion object {

        //Default, invalid item that is not resolvable to an image in the storage system
        val INVALID = MediaProcessorItem(-1, "", "", null, false)

    }
}
