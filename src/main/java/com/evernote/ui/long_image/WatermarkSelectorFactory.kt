/*
 * Builds a new WatermarkSelectorFragment carrying the given arguments; the preview pager uses it
 * to create its watermark tab.
 */
package com.evernote.ui.long_image

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.functional.UnaryFunction
import com.evernote.ui.long_image.watermark.WatermarkSelectorFragment

internal object WatermarkSelectorFactory : UnaryFunction<Bundle, Fragment> {
    override fun invoke(args: Bundle): Fragment {
        return WatermarkSelectorFragment().apply {
            setArguments(args)
        }
    }
}
