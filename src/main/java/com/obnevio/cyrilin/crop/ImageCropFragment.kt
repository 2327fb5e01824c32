/*
 * Lets the user crop one image to a fixed aspect ratio and hands the cropped file back to the
 * launching screen. onCreateView reads the image uri and the ratio from the host's intent, loads
 * the image asynchronously and wires up the buttons. Confirm registers a completion listener and
 * then starts an asynchronous JPEG save to a fresh uri. On success the uri is returned with
 * RESULT_OK and the activity finishes; otherwise a toast is shown and the screen stays open. Back
 * returns RESULT_CANCELED, and the companion functions repeat both paths for callers that pass in
 * the fragment and a view.
 */
package com.obnevio.cyrilin.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ToastUtils
import com.theartofdev.edmodo.cropper.CropImageView
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentImageCropBinding
import logging3.Timber as Logger

class ImageCropFragment : EvernoteFragment() {
    private var imageUri: Uri = Uri.EMPTY
    /**
     * ratioX and ratioY serve both as the crop window's aspect ratio and as the exact output size
     * in pixels. The initial 102 and 144 last only until onCreateView reads the intent, and the
     * intent's fallbacks are DisplayUtils.dpToPx of 102 and 144.
     */
    private var ratioX = 102
    private var ratioY = 144
    /**
     * Null before onCreateView, and onSaveCurrentCrop returns early in that case.
     */
    private var binding: LayoutFragmentImageCropBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentImageCropBinding.inflate(inflater, container, false)
        // Without a host activity or intent, the uri stays Uri.EMPTY and the ratios keep their
        // initial values.
        getHostActivity()?.intent?.let { intent ->
            imageUri = intent.data ?: Uri.EMPTY
            ratioX = intent.getIntExtra("crop_ratioX", DisplayUtils.dpToPx(102))
            ratioY = intent.getIntExtra("crop_ratioY", DisplayUtils.dpToPx(144))
            intent.getFloatExtra("crop_radius", 0f)
        }
        binding?.ivBack?.setOnClickListener {
            storeResult(Activity.RESULT_CANCELED, null)
            finishActivity()
        }
        binding?.cropImageView?.apply {
            setImageUriAsync(imageUri)
            // For example, 102 and 144 lock the crop window to a 102:144 shape.
            setAspectRatio(ratioX, ratioY)
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // moves the crop window.
            setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> binding?.cropImageView?.setBackgroundColor(resources.getColor(R.color.c_66_ffffff))
                    MotionEvent.ACTION_UP -> binding?.cropImageView?.setBackgroundColor(resources.getColor(R.color.c_f2_ffffff))
                }
                false
            }
        }

        binding?.tvConfirm?.setOnClickListener {
            // The listener is registered before the save starts and replaced on each tap, so only
            // the latest listener receives the result.
            binding?.cropImageView?.setOnCropImageCompleteListener { _, result ->
                if (result.error == null && result.uri != null) {
                    storeResult(Activity.RESULT_OK, Intent().apply {
                        this.data = result.uri
                    })
                    finishActivity()
                } else {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "EVER_MARKER: saveCrop  ${result.error}")
                    }
                    ToastUtils.show(R.string.txt_crop_image_error)
                }
            }
            // Saves at JPEG quality 90, resized exactly to ratioX by ratioY pixels, so ratios of
            // 306 and 432 give a 306 by 432 image.
            binding?.cropImageView?.saveCroppedImageAsync(
                DisplayUtils.createImageUri(requireContext(), true),
                Bitmap.CompressFormat.JPEG,
                90,
                ratioX,
                ratioY,
                CropImageView.RequestSizeOptions.RESIZE_EXACT,
            )
        }
        return binding?.root
    }

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String = ""

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /** The back click (MultiTargetClickListener, type 5): no crop, RESULT_CANCELED, as the back button does. */
        @JvmStatic
        fun onCancelClicked(fragment: ImageCropFragment, view: View) {
            fragment.storeResult(Activity.RESULT_CANCELED, null)
            fragment.finishActivity()
        }

        /** The confirm click: saves the crop as a JPEG and returns its uri, as the confirm button does. */
        @JvmStatic
        fun onSaveCurrentCrop(fragment: ImageCropFragment, view: View) {
            // Does nothing until the view has been created.
            val binding = fragment.binding ?: return
            binding.cropImageView.setOnCropImageCompleteListener { _, result ->
                if (result.error == null && result.uri != null) {
                    fragment.storeResult(Activity.RESULT_OK, Intent().apply { this.data = result.uri })
                    fragment.finishActivity()
                } else {
                    // Unlike the button path, this path shows the failure without logging it.
                    ToastUtils.show(R.string.txt_crop_image_error)
                }
            }
            binding.cropImageView.saveCroppedImageAsync(
                DisplayUtils.createImageUri(fragment.requireContext(), true),
                Bitmap.CompressFormat.JPEG,
                90,
                fragment.ratioX,
                fragment.ratioY,
                CropImageView.RequestSizeOptions.RESIZE_EXACT,
            )
        }
    }
}
