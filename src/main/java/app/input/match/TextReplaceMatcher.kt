/*
 * Deletes one character after a three-event batch of types 1, 11, 2 whose type 11 event carries an
 * empty replacement at position 1, provided the text before the cursor fits.
 */
package app.input.match

import app.keyboard.ImeKeyboard
import com.evernote.android.ce.input.ImeConnection
import com.evernote.android.ce.input.ImeInputEvent
import kotlin.reflect.KClass

class TextReplaceMatcher(private val contentHolder: ImeConnection) : EventMatcher {
    override fun matches(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        matcherType: KClass<out EventMatcher>?
    ): Boolean {
        if (events.size != 3 || events[0].type != 1 || events[1].type != 11 || events[2].type != 2) {
            return false
        }
        val replaceText = events[1].text
        // Only an empty replacement at position 1 is taken
        if (events[1].first != 1 || replaceText == null || replaceText.isNotEmpty()) return false
        // With the replacement required to be empty, expectLen is 1, so the batch is taken only
        // when exactly one character precedes the cursor.
        val expectLen = replaceText.length + 1
        val before = contentHolder.getTextBeforeCursorNoFlush(expectLen)
        if (before.length == expectLen && before.endsWith(replaceText)) {
            // The batch counts as handled whatever endBatchEdit returns
            contentHolder.sendDeleteKey()
            return true
        }
        return false
    }
}
