/*
 * Builds a new QRCodeSelectorFragment carrying the given arguments; the preview pager uses it to
 * create its QR-code tab.
 */
package com.evernote.ui.long_image

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.functional.UnaryFunction
import com.evernote.ui.long_image.qrcode.QRCodeSelectorFragment

internal object QrCodeSelectorFactory : UnaryFunction<Bundle, Fragment> {
    override fun invoke(args: Bundle): Fragment {
        return QRCodeSelectorFragment().apply {
            setArguments(args)
        }
    }
}
