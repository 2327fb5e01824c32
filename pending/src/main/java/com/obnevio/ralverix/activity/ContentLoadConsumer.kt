package com.obnevio.ralverix.activity

import java.util.ArrayList
import io.reactivex.functions.Consumer

internal class ContentLoadConsumer(private val activity: RalveRixContentPlayActivity) : Consumer<Any> {
    override fun accept(content: Any) {
        // 读取dot成功，可以对dots进行操作了
        activity.dotsList = uncheckedCast(content as ArrayList<*>)
        // content must be an ArrayList, or the cast throws. Element types are not checked at this
        // point.
        activity.renderDotPages()
        activity.resetPlayback()
        // The save, time and play controls become active only after pages are rendered and
        // playback is reset. Each view must be non-null here.
        activity.saveToGalleryView!!.isClickable = true
        activity.timeView!!.setOnClickListener(activity)
        activity.playView!!.setOnClickListener(activity)
    }
}

// Lets the loaded list take the element type that the activity's property expects.
@Suppress("UNCHECKED_CAST")
private fun <T> uncheckedCast(value: Any): T = value as T
