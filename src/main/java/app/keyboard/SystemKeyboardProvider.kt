/*
 * Reads the default input method from the system's secure settings and maps it to a known keyboard
 * entry, or to a CustomKeyboardId holding the raw id.
 */
package app.keyboard

import android.content.Context
import android.provider.Settings

/**
 * Obtains an id of software keyboard currently installed and enabled in the system.
 */
class SystemKeyboardProvider(private val context: Context) : KeyboardProvider {

    override fun currentKeyboard() : ImeKeyboard {
        val imeId = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        var imeKeyboard : ImeKeyboard
        // A null or empty setting gives UNKNOWN directly.
        if (!imeId.isNullOrEmpty()) {
            imeKeyboard = KnownImeKeyboard.BY_ID[imeId] ?: KnownImeKeyboard.UNKNOWN

            // An unmatched id is kept in a CustomKeyboardId rather than dropped, though converting
            // it still yields UNKNOWN.
            if (imeKeyboard == KnownImeKeyboard.UNKNOWN) {
                imeKeyboard = CustomKeyboardId(imeId)
            }
        } else {
            imeKeyboard = KnownImeKeyboard.UNKNOWN
        }
        return  imeKeyboard
    }
}
