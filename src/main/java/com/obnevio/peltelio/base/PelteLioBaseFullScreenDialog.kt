/*
 * Base class for dialog fragments that fill the whole screen. onCreate sets a no-title style with
 * a theme that subclasses can replace through getThemeResId. Once the activity exists, the dialog
 * window is stretched to its parent's size and its system bar colors are set. Subclasses can keep
 * views in the shared map, which is emptied through the overridable clearViews each time the view
 * is torn down.
 */
package com.obnevio.peltelio.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.obnevio.R

abstract class PelteLioBaseFullScreenDialog : DialogFragment() {
    /**
     * Views cached by subclasses, keyed by Int; onDestroyView clears it, so an entry must not be
     * used after the view is destroyed.
     */
    val views = mutableMapOf<Int, View>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null) {
            val dialogWindow = dialog?.window
            val params = dialog?.window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            dialogWindow?.attributes = params
            // Translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added so the
            // window itself paints the bar colors assigned below.
            dialogWindow?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialogWindow?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val mCanvas = resources.getColor(R.color.white)
            dialogWindow?.navigationBarColor = 0xFF000000.toInt()
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; older versions get a gray status bar
            // instead of white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialogWindow?.statusBarColor = mCanvas
                dialogWindow?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                dialogWindow?.statusBarColor = resources.getColor(R.color.redesign_color_gray)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, getThemeResId())
    }

    open fun getThemeResId(): Int {
        return R.style.fullscreen_dialog_style
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {
        views.clear()
    }
}
