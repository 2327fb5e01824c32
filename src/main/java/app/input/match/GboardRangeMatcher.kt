/*
 * Handles batches where a type 3 event gives a position and a type 4 event a count, turning them
 * into one deleteSurrounding call. The four-event form 1, 3, 4, 2 is tried for every keyboard.
 * GBOARD alone also accepts a five-event form with a type 5 event before the last.
 */
package app.input.match

import app.keyboard.ImeKeyboard
import app.keyboard.KnownImeKeyboard
import com.evernote.android.ce.input.ImeConnection
import com.evernote.android.ce.input.ImeInputEvent
import kotlin.reflect.KClass

class GboardRangeMatcher(private val contentHolder: ImeConnection) : EventMatcher {
    override fun matches(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        matcherType: KClass<out EventMatcher>?
    ): Boolean {
        // Both arguments come from the events: with event 1 at 10 and 10 and event 2 having first
        // 3, the call is deleteSurrounding(6, 10).
        val taken = when {
            events.size == 4
                && events[0].type == 1
                && events[1].type == 3
                && events[2].type == 4
                && events[3].type == 2
                && events[1].first != 0
                && events[1].first == events[1].second
                && events[2].first > 0
                && events[2].second <= 0 -> contentHolder.deleteSurrounding(
                events[1].first - events[2].first - 1,
                events[1].first
            )
            else -> false
        }

        // A false from deleteSurrounding also falls through, so GBOARD gets a second chance with
        // the longer form.
        if (taken) return true

        when (keyboard.toSupportedImeKeyboard()) {
            KnownImeKeyboard.GBOARD ->
                if (events.size == 5
                    && events[0].type == 1
                    && events[1].type == 3
                    && events[2].type == 4
                    && events[3].type == 5
                    && events[4].type == 2
                    && events[1].first != 0
                    && events[1].first == events[1].second
                    && events[2].first > 0
                    && events[2].second <= 0
                ) {
                    return contentHolder.deleteSurrounding(
                        events[1].first - events[2].first - 1,
                        events[1].first
                    )
                } else {
                    return false
                }

            else -> return false
        }
    }
}
