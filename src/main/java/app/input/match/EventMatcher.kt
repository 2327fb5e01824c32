/*
 * Contract for a matcher that inspects a batch of input events for the active keyboard.
 */
package app.input.match

import app.keyboard.ImeKeyboard
import com.evernote.android.ce.input.ImeInputEvent
import kotlin.reflect.KClass

/**
 * 匹配完成后表示输入事件已经全部被处理
 */
interface EventMatcher {
    fun matches(
        events: List<ImeInputEvent>,
        keyboard: ImeKeyboard,
        matcherType: KClass<out EventMatcher>?
    ): Boolean
}
