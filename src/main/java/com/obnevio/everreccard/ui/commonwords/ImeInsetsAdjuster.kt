/*
 * Keeps the input bar above the soft keyboard by giving it a bottom margin equal to the keyboard
 * height minus the navigation bar height, or a negative translation when the view's params have no
 * margins. The activity registers it on layoutInput, so it runs on each insets dispatch to that
 * view.
 */
package com.obnevio.everreccard.ui.commonwords

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evernote.ui.gallery.GalleryUtils

/**
 * WindowInsets 监听器，根据键盘高度调整输入框位置
 */
object ImeInsetsAdjuster : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        // Example: IME bottom 900 and nav bottom 120 give 780; with the keyboard hidden, 0 − 120
        // is clamped to 0, which resets the margin.
        val keyboardHeight = (imeHeight - navHeight).coerceAtLeast(0)

        GalleryUtils.logEverRecCardDebug("CommonWordsActivity: 键盘高度: $keyboardHeight, IME bottom: $imeHeight, Nav bottom: $navHeight")

        // 设置 layoutInput 的 bottomMargin
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.bottomMargin = keyboardHeight
            // Reassigning the params requests a new layout so the changed margin takes effect.
            view.layoutParams = layoutParams
            GalleryUtils.logEverRecCardDebug("CommonWordsActivity: 设置 layout_input bottomMargin 为: $keyboardHeight")
        } else {
            // 如果不是 MarginLayoutParams，使用 translationY
            view.translationY = -keyboardHeight.toFloat()
            GalleryUtils.logEverRecCardDebug("CommonWordsActivity: 设置 layout_input translationY 为: -$keyboardHeight")
        }

        // Passes the unchanged insets to the view's default handling and returns the result.
        return ViewCompat.onApplyWindowInsets(view, insets)
    }
}
