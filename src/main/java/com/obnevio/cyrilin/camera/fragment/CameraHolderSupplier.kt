/*
 * Supplies the camera holder that CameraHolder.getInstance() returns, as a lazy initializer.
 */
package com.obnevio.cyrilin.camera.fragment

import com.evernote.android.camera.CameraHolder

internal object CameraHolderSupplier: () -> CameraHolder {
    override fun invoke(): CameraHolder {
        return CameraHolder.getInstance()
    }
}
