package app.keyboard

/**
 * A software keyboard (input method) identified by its id.
 */
interface ImeKeyboard {

    /**
     * Converts provided keyboard id to enumeration value.
     * Returns [KnownImeKeyboard.UNKNOWN] if [KnownImeKeyboard] can not be constructed from the provided value.
     */
    fun toSupportedImeKeyboard() : KnownImeKeyboard

    /**
     * Kept on the interface so callers can read it as ImeKeyboard.UNSET.
     */
    companion object {

        const val UNSET = 0
    }
}
