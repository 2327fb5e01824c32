/*
 * Emits a ContentClass for an intent's CONTENT_CLASS extra. The targetW value passes straight
 * through. Any other value that ContentUtils.isSupportedSource rejects is replaced by a lookup on
 * the note's guid and linked-notebook flag.
 */
package content

import android.content.Intent
import broadcast.BroadcastActions
import broadcast.ContentClass
import com.evernote.client.Account2
import draft.NoteIntent
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * 根据intent解析 contentclass 字段.
 * [BroadcastActions.targetW]
 *
 * 若不是，判断从[NoteIntent]解析得到的guid及[NoteIntent.isLinkedNotebook]，获取对应的 contentclass
 */
class ContentClassSubscriber(private val intent: Intent?, private val account: Account2) : SingleOnSubscribe<Any?> {
  override fun subscribe(emitter: SingleEmitter<Any?>) {
    // A null intent returns without emitting, so a caller waiting on the Single receives no value.
    if (intent == null) {
      return
    }

    var stringExtra = intent.getStringExtra("CONTENT_CLASS")

    if (stringExtra == BroadcastActions.targetW) {
      emitter.onSuccess(ContentClass.of(stringExtra))
    } else {
      // Any exception from parsing the intent or from the lookup is swallowed, which keeps the
      // original extra.
      kotlin.runCatching {
        if (!ContentUtils.isSupportedSource(stringExtra)) {
          val isLinkedNotebook = NoteIntent.fromIntent(intent).isLinkedNotebook
          val noteNotebook = NoteIntent.fromIntent(intent).guid
          stringExtra = account.uiHelper.getContentClass(noteNotebook, isLinkedNotebook)
        }
      }
      // When the string maps to no class, the fallback is whatever ContentClass.of returns for an
      // empty string.
      val contentClass = ContentClass.of(stringExtra)?: ContentClass.of("")
      emitter.onSuccess(contentClass)
    }
  }
}
