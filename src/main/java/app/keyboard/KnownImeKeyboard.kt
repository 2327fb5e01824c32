/*
 * Lists the input-method ids the app recognizes, each with a flag for whether flushing commands is
 * required, and indexes them by id for lookup.
 */
package app.keyboard

enum class KnownImeKeyboard(val id: String, internal val flushingCommandsRequired: Boolean) : ImeKeyboard {

    /**
     * Three entries, this one included, set flushingCommandsRequired to true.
     */
    UNKNOWN ("", true),
    SWIFTKEY("com.touchtype.swiftkey/com.touchtype.KeyboardService", false),
    GBOARD ("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME", false),
    KIKA ("com.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME", false),
    GO_KEYBOARD ("com.jb.emoji.gokeyboard/com.jb.gokeyboard.GoKeyboard", false),
    SAMSUNG ("com.sec.android.inputmethod/.SamsungKeypad", false),
    LG ("com.lge.ime/.LgeImeImpl", true),
    CHEETAH ("panda.keyboard.emoji.theme/com.android.inputmethod.latin.LatinIME", true),
    GOOGLE_VOICE ("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService", false);

    override fun toSupportedImeKeyboard() : KnownImeKeyboard {
        return this
    }

    companion object {
        /**
         * Built once from values(); ids must stay distinct, because associateBy keeps only the
         * last entry for a repeated id.
         */
        internal val BY_ID = values().associateBy(KnownImeKeyboard::id)
    }
}
