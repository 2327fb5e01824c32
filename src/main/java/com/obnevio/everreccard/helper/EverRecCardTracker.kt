/*
 * Sends analytics events for the recording card through Tracker and writes each event to the card
 * log. track applies a builder lambda to get category, action and label, turns the extras into a
 * map, and passes an empty string when no label was set. The two fixed helpers share category
 * "new_note" and action "skittle" and differ only in their label.
 */
package com.obnevio.everreccard.helper

import com.evernote.client.tracker.Tracker
import com.evernote.ui.gallery.GalleryUtils

object EverRecCardTracker {
  // Sends the event built by the builder with the non-null extras, then logs it
  fun track(builder: EverRecCardTrackParam.Builder.() -> Unit, vararg extras: Pair<String, String?>?) {
    val param = EverRecCardTrackParam.Builder().apply(builder).build()
    // Null pairs and pairs with a null value are dropped, and a later duplicate key overwrites an
    // earlier one; for example ("a","1"), null, ("b",null) becomes {a=1}.
    val extrasMap: HashMap<String, String> =
      if (extras.isNotEmpty()) extras.filterNotNull().filter { it.second != null }
        .associateTo(HashMap()) { it.first to it.second!! }
      else HashMap()
    Tracker.trackEvent(param.category, param.action, param.label ?: "", null, extrasMap)
    GalleryUtils.logEverRecCardInfo("【打点】category:${param.category} action:${param.action} label:${param.label} extras:$extrasMap")
  }


  fun trackImportAudio() {
    track({
      setCategory("new_note")
      setLabel("import_audio")
      setAction("skittle")
    })
  }

  fun trackRecording() {
    track({
      setCategory("new_note")
      setLabel("recording")
      setAction("skittle")
    })
  }

  data class EverRecCardTrackParam(
    var category: String,
    val action: String,
    val label: String?
  ) {
    /**
     * Any field the lambda does not set keeps its default: an empty category and action, and a
     * null label.
     */
    class Builder {
      private var category: String = ""
      private var action: String = ""
      private var label: String? = null

      fun setCategory(category: String) {
        this.category = category
      }

      fun setAction(action: String) {
        this.action = action
      }

      fun setLabel(label: String) {
        this.label = label
      }

      fun build(): EverRecCardTrackParam {
        return EverRecCardTrackParam(
          category,
          action,
          label,
        )
      }
    }
  }
}
