/*
 * Small Context helpers for resolving theme colors, detecting night mode and orientation, loading
 * drawables as bitmaps and converting dp to pixels; each reads the current resources or theme at
 * call time and keeps no state.
 */
@file:JvmName("ContextExtKt")

package app.ext

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

@ColorInt
internal fun Context.getThemeColor(@AttrRes id: Int): Int {
    @ColorRes
    val res = resolveThemeAttr(id)
    // The attribute must point to a color resource: a literal color in the theme leaves resourceId
    // at 0, and getColor then fails.
    return ContextCompat.getColor(this, res)
}

@AnyRes
internal fun Context.resolveThemeAttr(@AttrRes id: Int): Int {
    return TypedValue().also { theme.resolveAttribute(id, it, true) }.resourceId
}

internal fun Context.isNightMode(): Boolean {
    val uiMode = resources?.configuration?.uiMode ?: 0
    // The configuration's night flag wins; otherwise only an explicit AppCompat default of yes or
    // no decides, and follow-system or unset modes fall through to false.
    if ((uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        return true
    } else {
        val appNightMode = AppCompatDelegate.getDefaultNightMode()
        if (appNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            return true
        } else if (appNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            return false
        }
    }
    return false
}

/**
 * 根据资源id获取位图信息
 */
internal fun Context.drawableToBitmap(@DrawableRes resId: Int): Bitmap {
    return ContextCompat.getDrawable(this, resId)?.toBitmap()
            ?: throw Resources.NotFoundException("Could not find drawable resource with id: $resId")
}

internal fun Context.dpToPx(dp: Int): Int {
    val factor = resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to nearest: at density 2.625, 10 dp gives 26.25 + 0.5 =
    // 26.75, so 26 px.
    return (dp * factor + 0.5f).toInt()
}

/**
 * The orientation can also be undefined, in which case both isLandscape and isPortrait return
 * false.
 */
internal fun Context.isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

internal fun Context.isPortrait() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
