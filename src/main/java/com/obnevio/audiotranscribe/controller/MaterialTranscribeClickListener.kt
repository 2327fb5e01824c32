/*
 * Starts transcription of one library material when an item's transcribe button is clicked. Once
 * the controller signals that work has started, it shows a spinning loading indicator. The work
 * runs in the fragment's lifecycleScope, so it is tied to the fragment's lifecycle, and nothing
 * happens if no activity is attached.
 */
package com.obnevio.audiotranscribe.controller

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import transcription.StartCallback
import com.obnevio.R
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.bean.Material
import kotlinx.coroutines.launch
import tracking.EventReporter

class MaterialTranscribeClickListener(
    val fragment: Fragment,
    val owner: LibraryTranscribeController,
    val material: Material,
    val ivTranscribeLoading: ImageView?,
    val holder: RecyclerView.ViewHolder,
    val ivTranscribe: ImageView?
) : View.OnClickListener {
    /**
     * Both image views may be null; the null-safe calls then skip them.
     */
    override fun onClick(v: View?) {
        fragment.lifecycleScope.launch {
            val activity = fragment.activity
            if (activity != null) {
                EventReporter.reportLibrary(
                    "asr_audio",
                    "audio",
                    material.materialId
                )
                owner.submitMaterial(activity, material, object : StartCallback {
                    override fun onStart() {
                        ivTranscribeLoading?.visibility = View.VISIBLE
                        // List and grid holders get different icons; other holder types keep their
                        // current icon, and only the loading view changes.
                        if (holder is MyLibraryFragment.ListItemHolder){
                            ivTranscribe?.setImageResource(R.drawable.vd_library_list_item_transcribe_text)
                        }else if(holder is MyLibraryFragment.GridItemHolder){
                            ivTranscribe?.setImageResource(R.drawable.vd_library_grid_item_transcribe_text)
                        }

                        // Full turns about the view's own centre, 1.5 s each, repeating until the
                        // animation is cleared; fillAfter keeps the last frame if it stops.
                        val rotateAnimation = RotateAnimation(
                            0f,
                            360f,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,
                            0.5f
                        )
                        rotateAnimation.fillAfter = true
                        rotateAnimation.duration = 1500
                        rotateAnimation.repeatCount = RotateAnimation.INFINITE
                        rotateAnimation.interpolator = AccelerateDecelerateInterpolator()
                        ivTranscribeLoading?.startAnimation(rotateAnimation)
                    }
                })
            }
        }
    }
}
