/*
 * Maps each app font to a Typeface and caches it per constant. The Puck entries load a bundled
 * font resource. The Roboto entries build a system family, named by a string resource, with a
 * style flag. `getTypeface` resolves the font on first call and stores it in the constant; any
 * failure is logged and replaced by Typeface.DEFAULT.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.obnevio.R
import logging3.Timber as AppLogger

@Suppress("EnumEntryName")
enum class EvernoteFont(resId: Int = -1, stringResId: Int = -1, private val style: Int = Typeface.NORMAL) {
    PUCK(resId = R.font.evernote_puck_regular),
    PUCK_LIGHT(resId = R.font.evernote_puck_light),
    /**
     * Roboto variants share one family string and differ only by the style passed to
     * Typeface.create.
     */
    ROBOTO_REGULAR(stringResId = R.string.roboto_regular, style = Typeface.NORMAL),
    ROBOTO_ITALIC(stringResId = R.string.roboto_regular, style = Typeface.ITALIC),
    ROBOTO_BOLD(stringResId = R.string.roboto_regular, style = Typeface.BOLD),
    ROBOTO_BOLD_ITALIC(stringResId = R.string.roboto_regular, style = Typeface.BOLD_ITALIC),
    ROBOTO_LIGHT(stringResId = R.string.roboto_light, style = Typeface.NORMAL),
    ROBOTO_LIGHT_ITALIC(stringResId = R.string.roboto_light, style = Typeface.ITALIC),
    ROBOTO_THIN(stringResId = R.string.roboto_thin, style = Typeface.NORMAL),
    ROBOTO_THIN_ITALIC(stringResId = R.string.roboto_thin, style = Typeface.ITALIC),
    ROBOTO_CONDENSED(stringResId = R.string.roboto_condensed, style = Typeface.NORMAL),
    ROBOTO_CONDENSED_ITALIC(stringResId = R.string.roboto_condensed, style = Typeface.ITALIC),
    ROBOTO_CONDENSED_BOLD(stringResId = R.string.roboto_condensed, style = Typeface.BOLD),
    ROBOTO_CONDENSED_BOLD_ITALIC(stringResId = R.string.roboto_condensed, style = Typeface.BOLD_ITALIC),
    ROBOTO_BLACK(stringResId = R.string.roboto_black, style = Typeface.NORMAL),
    ROBOTO_BLACK_ITALIC(stringResId = R.string.roboto_black, style = Typeface.ITALIC),
    ROBOTO_MEDIUM(stringResId = R.string.roboto_medium, style = Typeface.NORMAL),
    ROBOTO_MEDIUM_ITALIC(stringResId = R.string.roboto_medium, style = Typeface.ITALIC);

    /**
     * Stays null until the first `getTypeface` call, then holds the resolved font for the enum
     * constant's lifetime.
     */
    private var typeface: Typeface? = null

    /**
     * Defaults to -1 when a constant gives only a string resource, which sends `getTypeface` to
     * the Typeface.create branch.
     */
    private val fontRes = resId

    private val stringFontRes = stringResId

    fun getTypeface(context: Context): Typeface {
        if (typeface == null) {
            synchronized(this) {
                try {
                    typeface = when {
                        // ResourcesCompat.getFont may return null, so the elvis below substitutes
                        // Typeface.DEFAULT.
                        fontRes >= 0 -> { ResourcesCompat.getFont(context, fontRes) }
                        else -> Typeface.create(context.getString(stringFontRes), style)
                    } ?: Typeface.DEFAULT
                }
                catch (e: Throwable) {
                    // Caching DEFAULT after a failure means the load is not retried on later
                    // calls.
                    AppLogger.e(e)
                    typeface = Typeface.DEFAULT
                }

            }
        }
        // Every path above assigns a non-null value, so this never throws once the block has run.
        return requireNotNull(typeface)
    }
}
