/*
 * Puts each received bitmap into the dialog view's blur_bg ImageView.
 */
package com.obnevio.paywall.dialog

import android.view.View
import android.graphics.Bitmap
import android.widget.ImageView
import com.obnevio.R

/**
 * Description: 模糊图片
 */
internal class BlurBitmapListener(private val dialog: ABTestFeatureDialog) : (Bitmap?) -> Unit {
    /**
     * Does nothing without a view or an ImageView there; a null bitmap clears the image.
     */
    override fun invoke(bitmap: Bitmap?) {
        (dialog.view?.findViewById<View>(R.id.blur_bg) as? ImageView)?.setImageBitmap(bitmap)
    }
}
