/*
 * Sends analytics events through Tracker.trackEvent. Every public method funnels into report,
 * which attaches the current user id plus any non-empty note id or material id as dimensions.
 */
package tracking

import android.text.TextUtils
import analytics.AnalyticsDimension
import app.speech.AudioType
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils

object EventReporter {

    private fun report(category: String, action: String?, label: String?, noteId: String?, materialId: String?) {
        val trackingMap = HashMap<AnalyticsDimension, String>()
            .apply {
                put(AnalyticsDimension.USER_ID, "${AccountUtils.accountManager().currentAccount().info().userId()}")
                if (!TextUtils.isEmpty(noteId)) put(AnalyticsDimension.NOTE_ID, noteId!!)
                if (!TextUtils.isEmpty(materialId)) put(AnalyticsDimension.MATERIAL_ID, materialId!!)
            }

        // An empty or null label is sent as a single space rather than left out.
        Tracker.trackEvent(category, action, if (TextUtils.isEmpty(label)) " " else label!!, trackingMap, null)
    }

    @JvmStatic
    fun reportLibrary(action: String?, label: String?, materialId: String?) {
        // Library events carry a material id and never a note id.
        report("Library", action, label, null, materialId)
    }

    @JvmStatic
    fun reportNote(audioType: Int, action: String?, noteId: String?) {
        // Real-time and super-note audio report under the peltelio category; every other type
        // reports as a plain note.
        val isPeltelio = audioType == AudioType.AUDIO_REAL_TIME.value || audioType == AudioType.AUDIO_SUPER_NOTE.value
        // The caller's action is passed as the tracker label, while the tracker action is fixed.
        // For example, reportRealTime("open", "n1") sends category "peltelio", action
        // "note_editor_block", label "open" and NOTE_ID "n1".
        report(if (isPeltelio) "peltelio" else "note",
                if (isPeltelio) "note_editor_block" else "note_editor",
                action, noteId, null)
    }

    @JvmStatic
    fun reportRealTime(action: String?, noteId: String?) {
        reportNote(AudioType.AUDIO_REAL_TIME.value, action, noteId)
    }

    @JvmStatic
    fun reportUnoNote(action: String?, noteId: String?) {
        reportNote(AudioType.AUDIO_UNO_NOTE.value, action, noteId)
    }
}
