/*
 * Base DialogFragment for the full-screen share sheets. onCreate applies fullscreen_dialog_style.
 * onActivityCreated stretches the window to match the screen, sets the system bar colors and puts
 * the bitmap from BlurUtil.blur behind the dialog. onViewCreated calls populateViews and then
 * bindActions, which subclasses override. The blur is redone after the first layout pass that
 * follows a configuration change.
 */
package com.obnevio.cyrilin.note.dialog

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import tier.BlurUtils as BlurUtil
import logging3.Timber as Logger

import com.obnevio.R

open class ShareDialog : DialogFragment() {
    open val viewCache = mutableMapOf<Int, View>()

    /**
     * A null result from BlurUtil.blur leaves the window background unchanged. Any exception is
     * logged when that level is loggable and is never rethrown.
     */
    private fun applyBlurredBackground() {
        kotlin.runCatching {
            BlurUtil.blur(
                requireActivity(),
                20f
            )?.let { blurredBitmap ->
                dialog?.window?.setBackgroundDrawable(BitmapDrawable(resources, blurredBitmap))
            }
        }.onFailure {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "initBlurredBackground onFailure $it")
            }
        }
    }

    /**
     * Reassigning attributes applies the MATCH_PARENT size, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * lets the window colour the status bar. On M and later, the status bar gets
     * R.color.transparent with dark icons. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs M, so older
     * versions fall back to a gray status bar.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.run {
            val dm = attributes
            dm.width = ViewGroup.LayoutParams.MATCH_PARENT
            dm.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = dm
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val whiteColor = resources.getColor(R.color.transparent)
            setNavigationBarColor(Color.BLACK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarColor = whiteColor
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                statusBarColor = resources.getColor(R.color.redesign_color_gray)
            }
        }
        applyBlurredBackground()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redo the blur once the activity has been laid out for the new configuration
        activity?.window?.decorView?.let { decor ->
            decor.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Removing the listener first makes it run once per configuration change rather
                // than on every later layout.
                override fun onGlobalLayout() {
                    decor.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    applyBlurredBackground()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    /**
     * Views are filled before listeners are attached, so no click can act on an unpopulated card.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateViews()
        bindActions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Does nothing by default. Subclasses attach their click listeners here.
     */
    open fun bindActions() {
        return
    }

    /**
     * Does nothing by default. Subclasses fill their views here, after the view exists.
     */
    open fun populateViews() {
        return
    }
}
