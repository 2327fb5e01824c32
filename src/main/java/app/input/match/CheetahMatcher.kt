/*
 * Turns a short event batch into a single delete when it fits a keyboard-specific pattern: types
 * 1, 5, 2 for GOOGLE_VOICE, or types 1, 4 with the second event holding first 1 and second 0 for
 * CHEETAH. Any other keyboard is refused, and a match returns whatever sendDeleteKey reports.
 */
package app.input.match

import app.keyboard.ImeKeyboard
import app.keyboard.KnownImeKeyboard
import com.evernote.android.ce.input.ImeConnection
import com.evernote.android.ce.input.ImeInputEvent
import kotlin.reflect.KClass

class CheetahMatcher(private val contentHolder: ImeConnection) : EventMatcher {
    // Both patterns are taken only when there is no text before the cursor
    override fun matches(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        matcherType: KClass<out EventMatcher>?
    ): Boolean {
        when (keyboard.toSupportedImeKeyboard()) {
            KnownImeKeyboard.GOOGLE_VOICE ->
                if (events.size != 3
                    || events[0].type != 1
                    || events[1].type != 5
                    || events[2].type != 2
                    || contentHolder.getTextBeforeCursorNoFlush(10).isNotEmpty()
                ) {
                    return false
                } else {
                    return contentHolder.sendDeleteKey()
                }


            KnownImeKeyboard.CHEETAH -> return events.size == 2
                && events[0].type == 1
                && events[1].type == 4
                && events[1].first == 1
                && events[1].second == 0
                && contentHolder.getTextBeforeCursorNoFlush(10).isEmpty()
                && contentHolder.sendDeleteKey()

            else -> return false
        }
    }
}
