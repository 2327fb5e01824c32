/*
 * Builds a new SignatureSelectorFragment carrying the given arguments; the preview pager uses it
 * to create its signature tab.
 */
package com.evernote.ui.long_image

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.functional.UnaryFunction
import com.evernote.ui.long_image.signature.SignatureSelectorFragment

internal object SignatureSelectorFactory : UnaryFunction<Bundle, Fragment> {
    override fun invoke(args: Bundle): Fragment {
        return SignatureSelectorFragment().apply {
            setArguments(args)
        }
    }
}
