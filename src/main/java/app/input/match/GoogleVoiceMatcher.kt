/*
 * Sends a delete for one five-event GOOGLE_VOICE batch of types 1, 5, 8, 11, 2; every other
 * keyboard and shape returns false without touching the connection.
 */
package app.input.match

import app.keyboard.ImeKeyboard
import app.keyboard.KnownImeKeyboard
import com.evernote.android.ce.input.ImeConnection
import com.evernote.android.ce.input.ImeInputEvent
import kotlin.reflect.KClass

class GoogleVoiceMatcher(private val contentHolder: ImeConnection) : EventMatcher {
    override fun matches(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        matcherType: KClass<out EventMatcher>?
    ): Boolean {
        when (keyboard.toSupportedImeKeyboard()) {
            KnownImeKeyboard.GOOGLE_VOICE -> {
                return when {
                    events.size != 5 -> false
                    events[0].type != 1 -> false
                    events[1].type != 5 -> false
                    events[2].type != 8 -> false
                    events[3].type != 11 -> false
                    events[4].type != 2 -> false
                    // The type 8 event's second must be one past its first, e.g. 4 and 5.
                    events[2].first + 1 != events[2].second -> false
                    // A non-empty replacement at position 1 is left alone
                    events[3].text?.isEmpty() == false && events[3].first == 1 -> {
                        false
                    }

                    else -> return contentHolder.sendDeleteKey()
                }
            }


            else -> return false
        }
    }
}
