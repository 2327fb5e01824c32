/*
 * Takes the result of a crop and closes the crop activity in both outcomes. On success it returns
 * RESULT_OK with an Intent carrying the output URI, the aspect ratio, the image size and the crop
 * offsets. On failure it first passes the Throwable to the activity's error handler and then
 * finishes.
 */
package com.obnevio.everhub

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yalantis.ucrop.view.GestureCropImageView
import crop.CropCallback

class CropResultCallback(private val activity: EverHubNoteCropActivity, private val cropView : GestureCropImageView) : CropCallback {
    override fun onCropped(resultUri: Uri, left: Int, top: Int, imageWidth: Int, imageHeight: Int) {
        // The aspect ratio is read from the crop view when the callback runs, because the
        // callback's arguments do not include it.
        val cropAspectRatio = cropView.targetAspectRatio
        val intent = Intent()
            .putExtra("com.yalantis.ucrop.OutputUri", resultUri)
            .putExtra("com.yalantis.ucrop.CropAspectRatio", cropAspectRatio)
            .putExtra("com.yalantis.ucrop.ImageWidth", imageWidth)
            .putExtra("com.yalantis.ucrop.ImageHeight", imageHeight)
            .putExtra("com.yalantis.ucrop.OffsetX", left)
            .putExtra("com.yalantis.ucrop.OffsetY", top)
        // setResult must run before finish so that the extras reach the caller.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun onCropFailed(e: Throwable) {
        EverHubNoteCropActivity.onCropError(activity, e)
        activity.finish()
    }

}
