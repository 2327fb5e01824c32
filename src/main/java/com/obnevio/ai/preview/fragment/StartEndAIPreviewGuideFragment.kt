/*
 * Shows the last page of the AI preview guide. It inflates its binding, makes the acknowledge
 * button finish the hosting activity, and reports page_shown_4 each time its view is created.
 */
package com.obnevio.ai.preview.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obnevio.ai.preview.AITrackHelper
import com.obnevio.databinding.LayoutGuideAiPreviewEndBinding

/**
 * AI 预览引导的最后一页
 */
class StartEndAIPreviewGuideFragment : Fragment() {

    /**
     * Cleared together with the binding when the view is destroyed, so cached views never outlive
     * their layout.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: LayoutGuideAiPreviewEndBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutGuideAiPreviewEndBinding.inflate(inflater, container, false)
        binding?.tvAcknowledge?.setOnClickListener {
            activity?.finish()
        }
        // Runs on every view creation, so recreating this page's view reports it again.
        AITrackHelper.trackRegistrationPopup(
            "page_shown_4"
        )
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
        binding = null
    }
}
