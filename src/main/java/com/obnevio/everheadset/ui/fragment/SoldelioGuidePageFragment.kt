/*
 * Shows one of four guide pages, picked by an index passed through the fragment arguments.
 * newInstance stores the index under key_page_index. onViewCreated reads it back to fill the
 * title, the description and the button text. The button click goes to onActionClicked, which uses
 * the same index to choose an action. Index 0 opens the floating window permission settings, and 1
 * to 3 open help articles in WebActivity.
 */
package com.obnevio.everheadset.ui.fragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.os.bundleOf
import com.evernote.ui.WebActivity
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.everheadset.floatwindow.FloatWindowPermissions

class SoldelioGuidePageFragment : BaseFragment() {


    private lateinit var mSettingTitleView: TextView
    private lateinit var mSettingDescView: TextView
    private lateinit var mActionBtn: TextView

    /**
     * Stays 0 when the fragment has no arguments, so such a fragment behaves as the first page.
     */
    private var pageIndex: Int = 0

    companion object {
        /** The action button's click, also reached through the click dispatchers. */
        fun onActionClicked(target: SoldelioGuidePageFragment, view: View?): Unit = with(target) {
            // Any index outside 0 to 3 makes the button do nothing.
            when (pageIndex) {
                0 -> FloatWindowPermissions.openSettings(requireActivity())
                1 -> startActivity(WebActivity.createUriIntent(requireActivity(), Uri.parse("https://www.vendor.example/hc/articles/battery/")))
                2 -> startActivity(WebActivity.createUriIntent(requireActivity(), Uri.parse("https://www.vendor.example/hc/articles/startup/")))
                3 -> startActivity(WebActivity.createUriIntent(requireActivity(), Uri.parse("https://www.vendor.example/hc/articles/everbudslock/")))
            }
        }

        @JvmStatic
        fun newInstance(pageIndex: Int): SoldelioGuidePageFragment {
            // The index goes into the arguments rather than a plain field, so it is still there
            // when the system recreates the fragment.
            return SoldelioGuidePageFragment().apply {
                arguments = bundleOf(
                    "key_page_index" to pageIndex
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.soldelio_guide_page_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            pageIndex = it.getInt("key_page_index", 0)
        }
        mSettingDescView = view.findViewById(R.id.ever_pods_guide_setting_desc)
        mSettingTitleView = view.findViewById(R.id.ever_pods_guide_setting_title)
        mActionBtn = view.findViewById(R.id.ever_pods_setting_btn)

        // For any other index the three views keep whatever text the layout gives them.
        when (pageIndex) {
            0 -> {
                mSettingTitleView.text = getString(R.string.ever_buds_float_setting)
                mSettingDescView.text = getString(R.string.ever_buds_float_setting_detail)
                mActionBtn.text = getString(R.string.ever_buds_settings)
            }
            1 -> {
                mSettingTitleView.text = getString(R.string.ever_buds_battery_setting)
                mSettingDescView.text = getString(R.string.ever_buds_battery_setting_detail)
                mActionBtn.text = getString(R.string.ever_buds_view_guide)
            }
            2 -> {
                mSettingTitleView.text = getString(R.string.ever_buds_auto_permission)
                mSettingDescView.text = getString(R.string.ever_buds_auto_permission_detail)
                mActionBtn.text = getString(R.string.ever_buds_view_guide)
            }
            3 -> {
                mSettingTitleView.text = getString(R.string.ever_buds_muti_taks_setting)
                mSettingDescView.text = getString(R.string.ever_buds_muti_taks_setting_detail)
                mActionBtn.text = getString(R.string.ever_buds_view_guide)
            }
        }
        mActionBtn.setOnClickListener { onActionClicked(this, it) }
    }
}
