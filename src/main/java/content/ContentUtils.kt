/*
 * Classifies source strings and content classes, and runs SourceSubscriber synchronously for
 * callers that need a note's source immediately. The class itself also serves as a linear
 * TypeEvaluator for numbers.
 */
package content

import android.animation.TypeEvaluator
import android.content.Intent
import broadcast.ContentClass
import com.evernote.client.Account2
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

open class ContentUtils : TypeEvaluator<Number> {

  companion object {
    @JvmStatic
    fun resolveContent(intent: Intent?, account: Account2): String? {
      val sourceSubscriber = SourceSubscriber(intent, account)
      val single = SingleCreate(sourceSubscriber)
      // blockingGet blocks the calling thread for up to one second. A timeout or any error,
      // including a subscriber that never emits, yields an empty string.
      return RxJavaPlugins.onAssembly(single)
              .timeout(1L, TimeUnit.SECONDS)
              .onErrorReturnItem("")
              .blockingGet() as String?
    }

    @JvmStatic
    fun isKnownSource(contentClass: ContentClass): Boolean {
      return contentClass == ContentClass.PESO_AI_AUDIO || contentClass == ContentClass.PESO_AI_MEETING
    }

    @JvmStatic
    fun isMarkerPackage(content: String?): Boolean {
      return content?.let { it.startsWith("obnevio.marker", true) }?: false
    }

    @JvmStatic
    fun isSupportedSource(content: String?): Boolean {
      // The prefix checks ignore case, while the audio and meeting checks are exact and
      // case-sensitive; null matches nothing. Example: "obnevio.peso.x" sets isPeso, so the method
      // returns true.
      val isPelteLio = content?.let { it.startsWith(ContentClass.SUPER_NOTE.asString(), true) }?: false
      val isPeso = content?.let { it.startsWith("obnevio.peso", true) }?: false
      val isMarker = isMarkerPackage(content)
      val isAudio = content?.let { it.equals(ContentClass.PESO_AI_AUDIO.asString(), false) }?: false
      val isMeeting = content?.let { it.equals(ContentClass.PESO_AI_MEETING.asString(), false) }?: false

      val isKnownSource = !(isAudio || isMeeting || isPelteLio || isPeso || isMarker)
      return !isKnownSource
    }

    @JvmStatic
    fun isSpecialSource(contentClass: ContentClass): Boolean {
      return contentClass == ContentClass.PESO_RTE
    }
  }

  override fun evaluate(fraction: Float, startValue: Number, endValue: Number): Float {
    val start = startValue.toFloat()
    // Example: fraction 0.25 from 0 to 8 gives 2.
    return (endValue.toFloat() - start) * fraction + start
  }
}
