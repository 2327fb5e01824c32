/*
 * Builds a new ThemeSelectorFragment carrying the given arguments; the preview pager uses it to
 * create its theme tab.
 */
package com.evernote.ui.long_image

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.functional.UnaryFunction
import com.evernote.ui.long_image.theme.ThemeSelectorFragment

internal object ThemeSelectorFactory : UnaryFunction<Bundle, Fragment> {
    override fun invoke(args: Bundle): Fragment {
        return ThemeSelectorFragment().apply {
            setArguments(args)
        }
    }
}
