/*
 * Mirrors ContentClassSubscriber for the SOURCE extra, but emits a plain String instead of a
 * ContentClass. ContentUtils.resolveContent runs it with a one-second timeout.
 */
package content

import android.content.Intent
import broadcast.BroadcastActions
import com.evernote.client.Account2
import draft.NoteIntent
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * 根据intent解析 source 字段.
 * [BroadcastActions.targetW]
 *
 * 若不是，判断从[NoteIntent]解析得到的guid及[NoteIntent.isLinkedNotebook]，获取对应的 source
 */
class SourceSubscriber(private val intent: Any?, private val account: Any?) : SingleOnSubscribe<Any?> {
  override fun subscribe(emitter: SingleEmitter<Any?>) {
    // The constructor arguments arrive untyped and are cast back to Intent and Account2 here.
    val intent = this.intent as Intent?
    val account = this.account as Account2
    if (intent == null) {
      return
    }

    var stringExtra = intent.getStringExtra("SOURCE")

    if (stringExtra == BroadcastActions.targetW) {
      emitter.onSuccess(stringExtra!!)
    } else {
      // Exceptions in the lookup are swallowed, which leaves the extra as it was read. A null
      // result is emitted as an empty string.
      kotlin.runCatching {
        if (!ContentUtils.isSupportedSource(stringExtra)) {
          val isLinkedNotebook = NoteIntent.fromIntent(intent).isLinkedNotebook
          val noteNotebook = NoteIntent.fromIntent(intent).guid
          stringExtra = account.uiHelper.getNoteSource(noteNotebook, isLinkedNotebook)
        }
      }

      emitter.onSuccess(stringExtra?: "")
    }
  }

}
