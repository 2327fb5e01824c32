package com.evernote.android.collect.image

/**
 * One image of the gallery as the user reviews it: its mode can be changed through [edit]; the
 * change is written to the image collection (which remembers the mode and tells its observers).
 */
class CollectImageSession(private val imageManager: CollectImageManager, image: CollectImage) {

    /** The image as of the last applied edit. */
    var image: CollectImage = image
        private set

    val imageMode: CollectImageMode
        get() = image.imageMode

    fun edit(): CollectImageSessionBuilder = CollectImageSessionBuilder()

    /** Collects the changes of one edit; nothing is written before [apply]. */
    inner class CollectImageSessionBuilder {
        private var imageMode: CollectImageMode = image.imageMode

        fun setImageMode(imageMode: CollectImageMode): CollectImageSessionBuilder {
            this.imageMode = imageMode
            return this
        }

        /** Writes the changed mode to the image collection; an unchanged one writes nothing. */
        fun apply(): CollectImage {
            if (imageMode != image.imageMode) {
                image = imageManager.changeMode(image, imageMode)
            }
            return image
        }
    }
}
