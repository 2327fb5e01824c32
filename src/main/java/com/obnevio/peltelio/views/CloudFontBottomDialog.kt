/*
 * Bottom dialog for browsing cloud font groups. onCreate takes the activity-scoped
 * CloudFontViewModel. onCreateView styles the window and inflates the layout. onViewCreated binds
 * the tab strip and pager, then starts loading, and populateTabs turns each group list the
 * LiveData emits into tabs and pages. onResume sizes the window from the value held by NoteColors
 * plus a fixed 75dp. formatListener is never used here directly; it is only handed on to the pager
 * adapter.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.peltelio.CloudFontViewModel
import theme.NoteColors
import app.ext.dpToPx

/**
 * Bottom-anchored dialog that shows cloud font groups as tabs over a ViewPager. formatListener is
 * passed on to every group page. The no-arg constructor is used by the framework when it recreates
 * the dialog.
 */
class CloudFontBottomDialog(context: Context?, private val formatListener: FormattingBarView.FormattingListener?) : DialogFragment() {
    constructor() : this(null, null)

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    lateinit var cloudFontViewModel: CloudFontViewModel
    lateinit var cloudFontTabLayout: TabLayout
    lateinit var cloudFontViewPager: ViewPager

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the dialog shares one view model instance, and its group
        // data, with everything else in that activity.
        cloudFontViewModel = ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
        // A recreated dialog has lost the editor's listener, so it is closed.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window setup is wrapped so that a missing dialog or window, hit by the !! calls, is
        // swallowed instead of crashing; the layout is still inflated either way.
        runCatching {
            dialog!!.run {
                val window = this.window
                val windowParams = window?.attributes
                windowParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                windowParams?.windowAnimations = R.style.BottomDialog_Animation
                this.window!!.attributes = windowParams
                // requestFeature has to run before the dialog's content view is set, which is why
                // it happens here rather than later in onResume.
                this.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                setCanceledOnTouchOutside(true)
                // Colour value 0 makes the window background fully transparent, so only the
                // inflated layout is drawn.
                this.window!!.setBackgroundDrawable(ColorDrawable(0))
            }
        }
        return inflater.inflate(R.layout.dialog_cloud_font_layout, container, false).apply {
            // 拦截点击，避免穿透
            setOnClickListener { }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume, so a changed stored value resizes the window; any failure is
        // ignored and the window keeps its previous size.
        runCatching {
            // 未记录高度时使用默认高度
            if (NoteColors.getCurrentColor() == DEFAULT_VALUE) {
                // Example: with nothing stored, 300dp is converted to pixels and saved, so later
                // opens reuse that value.
                NoteColors.setCurrentColor(requireActivity().dpToPx(300))
            }
            var keyHeight = NoteColors.getCurrentColor()
            // Height is the stored pixel value plus 75dp at full screen width; with the default
            // that is 300dp + 75dp = 375dp worth of pixels.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight + requireActivity().dpToPx(75))
            val window = dialog?.window
            val windowParams = window?.attributes
            windowParams?.dimAmount = 0.0f // 背景不变暗
            window?.attributes = windowParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        cloudFontTabLayout = view.findViewById(R.id.cloud_font_tab_layout)
        cloudFontViewPager = view.findViewById(R.id.cloud_font_group_pager)
        // The observer is registered against the view lifecycle before loadGroupInfo is called, so
        // the result reaches populateTabs and delivery stops once the view is destroyed.
        cloudFontViewModel.getGroupInfoLiveData().observe(viewLifecycleOwner, Observer {
            populateTabs(it)
        })
        cloudFontViewModel.loadGroupInfo()
        // Reports a "show" event each time the view is created.
        cloudFontViewModel.trackFontLibraryClick("show", "", requireActivity())
    }

    internal fun populateTabs(groupInfoList: ArrayList<GroupInfo>) {
        groupInfoList.forEach {
            cloudFontTabLayout.addTab(cloudFontTabLayout.newTab().setText(it.name))
        }
        // 设置预加载分组个数
        cloudFontViewPager.offscreenPageLimit = 2
        // A new adapter is built on every emission, and it passes formatListener down to each
        // group fragment.
        cloudFontViewPager.adapter = CloudFontFragmentAdapter(groupInfoList, childFragmentManager, formatListener)
        // setupWithViewPager rebuilds the tab list from the adapter's page titles, so the tabs
        // added above are replaced by ones that follow the pager.
        cloudFontTabLayout.setupWithViewPager(cloudFontViewPager)
    }
}
