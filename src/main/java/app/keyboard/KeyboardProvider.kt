package app.keyboard

/**
 * Tells which software keyboard (input method) the user has on; the editor's input connection
 * adapts its handling of IME events to it.
 */
interface KeyboardProvider {
    fun currentKeyboard(): ImeKeyboard
}
