/*
 * A font-style panel variant that uses its own layout and starts with the colour picker hidden.
 * toggleColor switches between keyboard and picker: it shows the picker and its rounded background
 * only after the soft keyboard has been hidden and awaited. When hiding the picker, it asks for
 * the keyboard first.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evernote.util.KeyboardVisibilityDetector as SelectionSource
import com.evernote.util.SoftKeyboardUtils
import com.obnevio.R

class MMRemarkFontStyleView : MMFontStyleView {
    constructor(context: Context) : super(context) {
        hideColorPicker()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        hideColorPicker()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        hideColorPicker()
    }

    override fun getLayoutId(): Int {
        return R.layout.view_fontstyle_remark
    }

    override val styleScope: Int
        get() = 2

    override fun toggle() {
    }

    /**
     * Hides the picker and clears the background, which is the state every constructor leaves the
     * view in.
     */
    fun hideColorPicker() {
        findViewById<MMFontColorView>(R.id.color_view).visibility = View.GONE
        findViewById<LinearLayout>(R.id.text_color_background).background = null
    }

    suspend fun toggleColor(selectionSource: SelectionSource?) {
        val view = findViewById<MMFontColorView>(R.id.color_view)
        val isVisible = view.visibility == View.VISIBLE
        if (isVisible) {
            triggerShowKeyboard()
            hideColorPicker()
        } else {
            // Without a selection source, the picker shows at once without waiting for the
            // keyboard.
            selectionSource?.let{
                SoftKeyboardUtils.hideSoftInputAndAwait(it, findViewById<MMFontColorView>(R.id.color_view))
            }
            findViewById<MMFontColorView>(R.id.color_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.text_color_background).setBackgroundResource(R.drawable.bg_rounded_f3)
        }
    }

    override fun registerLayoutListener () {
        //不访问父类方法
    }

}
