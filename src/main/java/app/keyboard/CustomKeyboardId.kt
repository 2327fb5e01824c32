/*
 * Wraps a raw input-method id; converting it looks the id up and falls back to UNKNOWN.
 */
package app.keyboard

class CustomKeyboardId(private val imeId: String) : ImeKeyboard {

    override fun toSupportedImeKeyboard(): KnownImeKeyboard {
        return KnownImeKeyboard.BY_ID[imeId] ?: KnownImeKeyboard.UNKNOWN
    }
}
