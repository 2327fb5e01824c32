/*
 * Runs a crop screen that reads UCrop-style intent extras and uses them to configure a UCropView.
 * These extras set the input and output uris, compression, allowed gestures, overlay look, aspect
 * ratio and maximum size. onCreate makes the window draw edge to edge, wires cancel and confirm,
 * applies the extras and finally loads the input image into the crop view. Confirm runs
 * cropAndSave, which saves the crop through the file-level cropAndSaveImage wrapper and, on
 * success, returns the output uri with RESULT_OK under the key the caller reads. Errors go through
 * sendError, which stores the throwable under an error key with result code 96.
 */
package com.obnevio.everhub

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.view.CropImageView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import com.obnevio.R
import com.obnevio.base.BaseActivity

class EverHubNoteCropActivity : BaseActivity() {

    companion object {
        /**
         * Serves as the default for int extras, and through DEFAULT_FLAG == 1 (false) as the
         * default for boolean extras.
         */
        const val DEFAULT_FLAG = 0
        private val defaultCompressFormat = Bitmap.CompressFormat.JPEG
    }

    /**
     * These defaults are replaced in onCreate by the matching extras when those extras are
     * present.
     */
    private var compressFormat = defaultCompressFormat
    private var compressQuality = 90
    // 1: scale, 2: rotate, 3: all
    private var allowedGestures = intArrayOf(1, 2, 3)

    /**
     * A load failure closes the screen without setting a result, so the caller gets no output uri;
     * a finished load fades the crop view to fully opaque over 300 ms.
     */
    private val transformListener = object : TransformImageView.TransformImageListener {
        override fun onRotate(rotation: Float) {}
        override fun onScale(scale: Float) {}
        override fun onLoadFailure(e: Exception) {
            finish()
        }

        override fun onLoadComplete() {
            findViewById<UCropView>(R.id.ucrop)?.animate()?.alpha(1f)?.setDuration(300)
                ?.setInterpolator(AccelerateInterpolator())
        }
    }

    /**
     * Does nothing if the crop view isn't found; on success the output uri goes back with
     * RESULT_OK before finishing.
     */
    private fun cropAndSave(it: View?) {
        findViewById<UCropView>(R.id.ucrop)?.cropImageView?.apply {
            cropAndSaveImage(
                compressFormat, compressQuality
            ) { success, crop, t ->
                if (success) {
                    setResult(RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", crop))
                    finish()
                } else {
                    sendError(t)
                }
            }
        }
    }

    /**
     * Only records the error result; callers that must close the screen call finish themselves.
     */
    private fun sendError(e: Throwable?) {
        setResult(96, Intent().putExtra("com.yalantis.ucrop.Error", e))
    }

    // <editor-fold defaultstate="collapsed" desc="Lifecycle">
    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        window.apply {
            // Translucent flags are cleared so the layout flags and transparent bar colors decide
            // the look; drawing bar backgrounds must be enabled for the bar colors to apply.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
        }

        setContentView(R.layout.activity_ever_hub_crop)

        // Attached before setImageUri further down, so load success and failure both reach the
        // listener.
        findViewById<UCropView>(R.id.ucrop).cropImageView.setTransformImageListener(transformListener)

        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            cropAndSave(it)
        }

        intent.validateInputs().run {
            // The first element is the input uri and the second is the output uri; either may be
            // null.
            val (inputUri, outputUri) = this

            // A missing or empty name falls back to JPEG; "PNG" maps to PNG, and a name matching
            // no enum constant makes valueOf throw.
            intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName")?.takeUnless { it.isEmpty() }?.let {
                Bitmap.CompressFormat.valueOf(it)
            }.let {
                compressFormat = it ?: defaultCompressFormat
            }
            compressQuality = intent.getIntExtra("com.yalantis.ucrop.CompressionQuality", 90)
            // A missing array keeps the default, which enables both gestures.
            allowedGestures = intent.getIntArrayExtra("com.yalantis.ucrop.AllowedGestures") ?: allowedGestures

            findViewById<UCropView>(R.id.ucrop)?.cropImageView?.apply {
                // With allowedGestures [2], scaling is off and rotation is on.
                setScaleEnabled(allowedGestures.contains(3) || allowedGestures.contains(1))
                setRotateEnabled(allowedGestures.contains(3) || allowedGestures.contains(2))
                setMaxBitmapSize(intent.getIntExtra("com.yalantis.ucrop.MaxBitmapSize", 0))
                setMaxScaleMultiplier(intent.getFloatExtra("com.yalantis.ucrop.MaxScaleMultiplier", 10f))
                setImageToWrapCropBoundsAnimDuration(
                    intent.getIntExtra(
                        "com.yalantis.ucrop.ImageToCropBoundsAnimDuration",
                        500
                    ).toLong()
                )
            }

            findViewById<UCropView>(R.id.ucrop)?.overlayView?.apply {
                // Freestyle crop and the circular dimmed layer default to off, because
                // DEFAULT_FLAG == 1 is false.
                setFreestyleCropEnabled(intent.getBooleanExtra("com.yalantis.ucrop.FreeStyleCrop", DEFAULT_FLAG == 1))
                setDimmedColor(intent.getIntExtra("com.yalantis.ucrop.DimmedLayerColor", Color.parseColor("#8c000000")))
                setCircleDimmedLayer(intent.getBooleanExtra("com.yalantis.ucrop.CircleDimmedLayer", DEFAULT_FLAG == 1))
                setShowCropFrame(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropFrame", true))
                setCropFrameColor(intent.getIntExtra("com.yalantis.ucrop.CropFrameColor", Color.parseColor("#ffffff")))
                setCropFrameStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropFrameStrokeWidth", 1))
                setShowCropGrid(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropGrid", true))
                setCropGridRowCount(intent.getIntExtra("com.yalantis.ucrop.CropGridRowCount", 2))
                setCropGridColumnCount(intent.getIntExtra("com.yalantis.ucrop.CropGridColumnCount", 2))
                setCropGridColor(intent.getIntExtra("com.yalantis.ucrop.CropGridColor", Color.parseColor("#80ffffff")))
                setCropGridStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropGridStrokeWidth", 1))
            }

            // -1 marks an absent ratio.
            val aspectRatioX = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", -1f)
            val aspectRatioY = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", -1f)
            val aspectRationSelectedByDefault = intent.getIntExtra("com.yalantis.ucrop.AspectRatioSelectedByDefault", DEFAULT_FLAG)
            val aspectRatioList = intent.getParcelableArrayListExtra<AspectRatio>("com.yalantis.ucrop.AspectRatioOptions") ?: arrayListOf()

            findViewById<UCropView>(R.id.ucrop)?.cropImageView?.apply {
                setTargetAspectRatio(
                    when {
                        // When either value is negative, the ratio comes from the option list at
                        // the index chosen by default; an index past the list gives 0f.
                        !(aspectRatioX >= 0 && aspectRatioY >= 0) -> {
                            if (aspectRationSelectedByDefault < aspectRatioList.size) {
                                // 0 divided by 0 gives NaN, which becomes 0f; X 375 and Y 260 give
                                // about 1.44.
                                aspectRatioList[aspectRationSelectedByDefault].aspectRatioX.div(aspectRatioList[aspectRationSelectedByDefault].aspectRatioY).takeIf { !it.isNaN() } ?: 0f
                            } else {
                                0f
                            }
                        }
                        else -> aspectRatioX.div(aspectRatioY).takeIf { !it.isNaN() } ?: 0f
                    }
                )

                // Limits apply only when both sizes are positive, so the default of 0 leaves the
                // view's own limits in place.
                intent.getIntExtra("com.yalantis.ucrop.MaxSizeX", DEFAULT_FLAG).also { maxSizeX ->
                    intent.getIntExtra("com.yalantis.ucrop.MaxSizeY", DEFAULT_FLAG).also { maxSizeY ->
                        if (maxSizeX > 0 && maxSizeY > 0) {
                            setMaxResultImageSizeX(maxSizeX)
                            setMaxResultImageSizeY(maxSizeY)
                        }
                    }
                }
            }

            // A missing uri is reported as a NullPointerException; a failing setImageUri reports
            // its exception, and both cases then close the screen.
            if (inputUri != null && outputUri != null) {
                try {
                    findViewById<UCropView>(R.id.ucrop)?.cropImageView?.setImageUri(inputUri, outputUri)
                } catch (e: Exception) {
                    sendError(e)
                    finish()
                }
            } else {
                sendError(NullPointerException())
                finish()
            }
        }
    }

    /**
     * The input uri comes first and the output uri second, and the destructuring in onCreate
     * depends on that order.
     */
    private fun Intent.validateInputs(): MutableList<Uri?> {
        return mutableListOf<Uri?>(
            getParcelableExtra("com.yalantis.ucrop.InputUri"),
            getParcelableExtra("com.yalantis.ucrop.OutputUri")
        )
    }

    override fun onStop() {
        super.onStop()
        // Stops the crop view's running animations while the screen is not visible.
        findViewById<UCropView>(R.id.ucrop)?.cropImageView?.cancelAllAnimations()
    }
    // </editor-fold>
}

/** The crop callback as one (success, output uri, error) function. */
private fun CropImageView.cropAndSaveImage(format: Bitmap.CompressFormat, quality: Int, callback: (Boolean, Uri?, Throwable?) -> Unit) =
    cropAndSaveImage(format, quality, object : BitmapCropCallback {
        // Image width and height are dropped; only the output uri is passed on.
        override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) = callback(true, resultUri, null)
        // A failure passes a null uri together with the throwable.
        override fun onCropFailure(t: Throwable) = callback(false, null, t)
    })
