/*
 * Shows a completion screen made of two GIF layers loaded from app assets with Glide, a background
 * into bannerImage and a foreground into frontImage. The "key_index" argument read in onCreate
 * sets how far back the root view sits along z, so fragments stacked with higher indexes are drawn
 * behind lower ones. The binding exists only between onCreateView and onDestroyView. The GIFs are
 * requested again on every resume.
 */
package com.obnevio.noteReview.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.obnevio.databinding.FragmentNoteReviewCompleteBinding
import com.obnevio.utils.GifLoadListeners

class NoteReviewFinishFragment : EvernoteFragment() {
    private val tag = "NoteReviewFinishFragment"
    private var binding: FragmentNoteReviewCompleteBinding? = null
    private var index = 0
    override fun getFragmentName(): String = tag
    override fun getDialogId(): Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give index 0, which leaves the view at zero
        // depth.
        index = arguments?.getInt("key_index") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentNoteReviewCompleteBinding.inflate(inflater, container, false)
        return binding?.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (binding != null) {
            binding = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading only starts when both image views exist; if either is null, neither GIF loads.
        binding?.let { binding ->
            binding.bannerImage?.let { banner ->
                binding.frontImage?.let { front ->
                    com.bumptech.glide.Glide.with(banner)
                        .asGif()
                        .load("file:///android_asset/gif/review_finish_bg.gif")
                        .listener(GifLoadListeners.createGifListener(1)).into(banner)
                    com.bumptech.glide.Glide.with(front)
                        .asGif()
                        .load("file:///android_asset/gif/review_finish_fg.gif")
                        .listener(GifLoadListeners.createGifListener(-1)).into(front)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets any leftover translation so the view starts unshifted.
        view.translationX = 0f
        view.translationY = 0f
        // z is elevation plus translationZ, so index 2 gives -20 + -20 = -40.
        view.elevation = (-10f * index)
        view.translationZ = (-10f * index)
    }
}
