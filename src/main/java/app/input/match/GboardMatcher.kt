/*
 * Recognises several event batches that end in one delete. A three-event pattern of types 1, 4, 2
 * is checked first for every keyboard. Only if it fails does the keyboard decide the rest: GBOARD
 * takes four- or five-event batches, and GO_KEYBOARD or KIKA take a five-event batch that restarts
 * input before deleting. Other keyboards get false.
 */
package app.input.match

import app.keyboard.ImeKeyboard
import app.keyboard.KnownImeKeyboard
import com.evernote.android.ce.input.ImeConnection
import com.evernote.android.ce.input.ImeInputEvent
import kotlin.reflect.KClass

class GboardMatcher(private val contentHolder: ImeConnection) : EventMatcher {
    override fun matches(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        matcherType: KClass<out EventMatcher>?
    ): Boolean {
        // Falls through to the keyboard-specific patterns when endBatchEdit fails
        if (events.size == 3
            && events[0].type == 1
            && events[1].type == 4
            && events[2].type == 2
            && events[1].first == 1
            && events[1].second == 0
            && contentHolder.sendDeleteKey()
        ) {
            return true
        }

        when (keyboard.toSupportedImeKeyboard()) {
            KnownImeKeyboard.GBOARD -> return when {
                // Event 2 must hold first 1 and second 0, the same pair the generic pattern
                // requires of event 1.
                events.size == 4
                    && events[0].type == 1
                    && events[1].type == 5
                    && events[2].type == 4
                    && events[3].type == 2
                    && events[2].first == 1
                    && events[2].second == 0 -> {
                    contentHolder.sendDeleteKey()
                }

                // Same as the four-event case with a type 3 event inserted, whose first and second
                // must be equal, e.g. 7 and 7.
                events.size == 5
                    && events[0].type == 1
                    && events[1].type == 5
                    && events[2].type == 4
                    && events[3].type == 3
                    && events[4].type == 2
                    && events[2].first == 1
                    && events[2].second == 0
                    && events[3].first == events[3].second-> {
                    contentHolder.sendDeleteKey()
                }

                else -> false
            }

            KnownImeKeyboard.GO_KEYBOARD, KnownImeKeyboard.KIKA -> return when {
                events.size == 5
                    && events[0].type == 1
                    && events[1].type == 4
                    && events[2].type == 4
                    && events[3].type == 11
                    && events[4].type == 2
                    && events[1].first == 1
                    && events[1].second == 0 -> {
                    // restartInput runs before the delete and its result is not checked; the
                    // matcher's result comes only from sendDeleteKey.
                    contentHolder.restartInput()
                    contentHolder.sendDeleteKey()
                }

                else -> false
            }

            else -> return false
        }
    }
}
