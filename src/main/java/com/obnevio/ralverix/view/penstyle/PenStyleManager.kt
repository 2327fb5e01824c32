/*
 * Central access point for pen style. It keeps the defaults, reads and writes each user's chosen
 * color and thickness in preferences, and routes every change to the online or the offline view
 * model from ViewModelLocator. Only online changes are persisted. Update methods set the value
 * synchronously, post methods queue it, and both skip the LiveData write when the value is
 * unchanged. The binders, the dialog and the preview helpers read the online model.
 */
package com.obnevio.ralverix.view.penstyle

import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.ai.AiTextHelper
import com.evernote.AppPreferences
import com.evernote.ViewModelLocator
import com.evernote.android.collect.UriConverters
import com.evernote.util.AccountUtils
import com.obnevio.R
import logging3.Timber as Logger

object PenStyleManager {

    private val DEFAULT_THICKNESS = PenThickness.THIN

    private val DEFAULT_COLOR = PenColor.DARK_BLACK

    /**
     * The key includes the session's user id, so each account keeps its own thickness; a missing
     * or unknown stored string falls back to THIN through parseThickness.
     */
    fun getPersistPenThickness(): PenThickness {
        return parseThickness(
            AppPreferences.getStringFromFile(
                "ever_pen_prefer",
                "${AccountUtils.accountManager().session().userId()}_online_pen_style_thickness",
                DEFAULT_THICKNESS.thicknessStr
            )
        )
    }

    fun getPersistPenColor(): PenColor {
        return parseColor(
            AppPreferences.getStringFromFile(
                "ever_pen_prefer",
                "${AccountUtils.accountManager().session().userId()}_online_pen_style_color",
                DEFAULT_COLOR.color
            )
        )
    }

    fun getOnlineViewModel(): OnlinePenStyleViewModel {
        return ViewModelLocator
            .getViewModel(OnlinePenStyleViewModel::class.java)
    }

    /**
     * Resets only the offline model, without persisting, so the stored online style is untouched.
     */
    fun resetDefaults() {
        postColor(DEFAULT_COLOR, false)
        postThickness(DEFAULT_THICKNESS, false)
    }

    fun updateThickness(thickness: PenThickness, isOnline: Boolean = true) {
        // Persisting happens even when the value is unchanged. The LiveData is only written on a
        // change, so observers are not notified for a repeated selection.
        if (isOnline) persistThickness(thickness)
        val view = getViewModel(isOnline)
        if (view.getCurrentThickness() != thickness) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "yx_bluetooth【ever pen】BasePenStyleViewModel updateThickness ${thickness.name}")
            // setValue must run on the main thread; postThickness is the variant that queues the
            // value instead.
            view.thicknessLiveData().setValue(thickness)
        }
    }

    fun updateColor(color: PenColor, isOnline: Boolean = true) {
        if (isOnline) persistColor(color)
        val view = getViewModel(isOnline)
        if (view.getCurrentPenColor() != color) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "yx_bluetooth【ever pen】BasePenStyleViewModel updateColor ${color.name}")
            view.colorLiveData().setValue(color)
        }
    }

    fun postThickness(thickness: PenThickness, isOnline: Boolean) {
        if (isOnline) persistThickness(thickness)
        val view = getViewModel(isOnline)
        // The check reads the current value, which does not yet include a value queued by an
        // earlier postValue that has not been delivered.
        if (view.getCurrentThickness() != thickness) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "yx_bluetooth【ever pen】BasePenStyleViewModel postThickness ${thickness.name}")
            view.thicknessLiveData().postValue(thickness)
        }
    }

    fun postColor(color: PenColor, isOnline: Boolean) {
        if (isOnline) persistColor(color)
        val view = getViewModel(isOnline)
        if (view.getCurrentPenColor() != color) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "yx_bluetooth【ever pen】BasePenStyleViewModel postColor ${color.name}")
            view.colorLiveData().postValue(color)
        }
    }

    fun parseThickness(thicknessStr: String?): PenThickness {
        // Exact, case-sensitive match: "medium" gives MEDIUM, while null, "Medium" or "bold" give
        // THIN.
        return PenThickness.values().singleOrNull {
            it.thicknessStr == thicknessStr
        } ?: DEFAULT_THICKNESS
    }

    fun parseColor(colorStr: String?): PenColor {
        // The whole stored string must match a PenColor string exactly; anything else gives
        // DARK_BLACK.
        return PenColor.values().singleOrNull {
            it.color == colorStr
        } ?: DEFAULT_COLOR
    }

    private fun persistThickness(
        thickness: PenThickness
    ) {
        AppPreferences.writeStringToFile(
            "ever_pen_prefer",
            "${AccountUtils.accountManager().session().userId()}_online_pen_style_thickness",
            thickness.thicknessStr
        )
    }

    private fun persistColor(
        color: PenColor
    ) {
        AppPreferences.writeStringToFile(
            "ever_pen_prefer",
            "${AccountUtils.accountManager().session().userId()}_online_pen_style_color",
            color.color
        )
    }

    fun applyPreviewBackground(view: View) {
        val drawable = DrawableCompat.wrap(
            view.context.resources.getDrawable(R.drawable.pen_style_preview, null)
        )
        // Tinted with the online color, whichever model the caller otherwise uses.
        drawable.setTint(UriConverters.toColorInt(currentColor(true)))
        view.background = drawable
    }

    fun applyPreviewHeight(view: View) {
        val layoutParam = view.layoutParams
        layoutParam.height =
            AiTextHelper.dpToPx(view.context, currentThickness(true).thicknessInt)
        // The params are reassigned so the view applies the changed height.
        view.layoutParams = layoutParam
    }

    private fun getOfflineViewModel(): BasePenStyleViewModel {
        return ViewModelLocator.getViewModel(OfflinePenStyleViewModel::class.java)
    }

    /**
     * get view model data sources
     */
    private fun getViewModel(isOnline: Boolean): BasePenStyleViewModel {
        return if (isOnline) {
            getOnlineViewModel()
        } else {
            getOfflineViewModel()
        }
    }


    /**
     * The currently chosen color can be used to apply,
     * which will automatically switch depending on the view model
     */
    fun currentColor(isOnline: Boolean): PenColor {
        return getViewModel(isOnline).getCurrentPenColor()
    }

    /**
     * The currently chosen width can be used to apply,
     * which will automatically switch depending on the view model
     */
    fun currentThickness(isOnline: Boolean): PenThickness {
        return getViewModel(isOnline).getCurrentThickness()
    }

    fun getDefaultColor(): PenColor = DEFAULT_COLOR

    fun getDefaultThickness(): PenThickness = DEFAULT_THICKNESS
}
