package content

import android.content.Intent
import broadcast.BroadcastActions
import com.evernote.client.Account
import draft.NoteIntent
import fs.b0_2
import fs.d0_2
import io.sentry.a1_2
import io.sentry.android.core.internal.gestures.e_2
import io.sentry.d3_2
import io.sentry.q0_2

/**
 * 根据intent解析 source 字段.
 * [BroadcastActions.targetW]
 *
 * 若不是，判断从[NoteIntent]解析得到的guid及[NoteIntent.isLinkedNotebook]，获取对应的 source
 */
class SourceSubscriber(private val intent: Any?, private val account: Any?) : d0_2, d3_2.c_2 {
  /**
   * A null intent emits nothing.
   */
  override fun subscribe(emitter: b0_2) {
    val intent = this.intent as Intent?
    val account = this.account as Account
    if (intent == null) {
      return
    }

    var stringExtra = intent.getStringExtra("SOURCE")

    if (stringExtra == BroadcastActions.targetW) {
      emitter.onSuccess(stringExtra!!)
    } else {
      // Exceptions from the notebook lookup are swallowed and the raw extra is kept.
      kotlin.runCatching {
        if (!ContentUtils.isSupportedSource(stringExtra)) {
          val isLinkedNotebook = NoteIntent.fromIntent(intent).isLinkedNotebook
          val noteNotebook = NoteIntent.fromIntent(intent).guid
          stringExtra = account.uiHelper().getNotebookSource(noteNotebook, isLinkedNotebook)
        }
      }

      // A null source is emitted as an empty string.
      emitter.onSuccess(stringExtra?: "")
    }
  }

  override fun a(scope: a1_2) {
    e_2.b(intent as e_2, account as q0_2, scope)
  }
}
