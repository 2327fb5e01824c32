/*
 * Shows a two-page swipeable guide inside a bottom sheet that opens fully expanded. The first
 * page's text depends on whether the card's firmware version string is at least 1.0.1. In
 * onViewCreated the pages are built from the manager's current firmware value and later rebuilt
 * whenever the firmware flow emits. Page changes resize the dot indicators and show the download
 * button only on the second page. Both buttons run the optional dismiss callback before closing
 * the sheet.
 */
package com.obnevio.everreccard.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogEverreccardGuideBinding
import com.obnevio.databinding.ItemEverreccardGuidePageBinding
import com.obnevio.everreccard.manager.EverRecCardManager
import kotlinx.coroutines.launch

class EverRecCardGuideBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use after the view is gone sees
     * null and does nothing.
     */
    private var binding: DialogEverreccardGuideBinding? = null
    /**
     * Emptied together with binding and adapter in onDestroyView.
     */
    @JvmField
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Run before the sheet closes from the close button, the download button or onCloseClick; when
     * null, the sheet just closes.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * Compares the version segment by segment against 1.0.1, treating blank, null or any thrown
     * error as below it, then picks the first page's text from the result.
     */
    private fun buildGuidePages(defaultModel: String?): List<GuidePage> {

        // 2. 判断版本是否为 v1.0.1 或更高版本
        val isV101OrHigher = try {
            if (defaultModel.isNullOrBlank()) {
                false
            } else {
                val currentVersion = defaultModel.trim()
                // Parses to [1, 0, 1].
                val targetParts = "1.0.1".split(".").map { it.toIntOrNull() ?: 0 }

                // Removes every v or V anywhere in the string, so "v1.0.1" compares as "1.0.1".
                val cleanVersion = currentVersion.replace("v", "").replace("V", "")
                // A segment that is not a whole number counts as 0, e.g. "1.0.1-beta" gives [1, 0,
                // 0], which is below the target, so the result is false.
                val parts = cleanVersion.split(".").map { it.toIntOrNull() ?: 0 }

                // The shorter list is padded with zeros by getOrElse, so "1.1" compares as [1, 1,
                // 0] and is higher at the second segment.
                val maxLength = maxOf(parts.size, targetParts.size)
                // Starts true so that an exact match, where no segment differs, counts as 1.0.1 or
                // higher.
                var result = true

                // The first differing segment decides: "v1.0.2" is higher at 2 > 1, while "0.9.9"
                // is lower at 0 < 1 in the first segment.
                for (i in 0 until maxLength) {
                    val p1 = parts.getOrElse(i) { 0 }
                    val p2 = targetParts.getOrElse(i) { 0 }

                    if (p1 > p2) {
                        result = true
                        break
                    } else if (p1 < p2) {
                        result = false
                        break
                    }
                }
                result
            }
        } catch (e: Throwable) {
            false
        }

        // 3. 根据版本选择对应的录制内容文字
        val recordContent = if (isV101OrHigher) {
            R.string.everreccard_guide_record_content_v101
        } else {
            R.string.everreccard_guide_record_content
        }

        // 4. 构建页面列表
        return listOf(
            GuidePage(
                imageRes = R.drawable.img_everreccard_guid1,
                titleRes = R.string.everreccard_guide_title,
                contentRes = recordContent
            ),
            GuidePage(
                imageRes = R.drawable.img_everreccard_guid2,
                titleRes = R.string.everreccard_guide_transcribe_title,
                contentRes = R.string.everreccard_guide_transcribe_content
            )
        )
    }

    private var adapter: GuideAdapter? = null

    /** The pager's adapter, null before the view is made and after it is gone. */
    internal fun getAdapter(): GuideAdapter? = adapter

    /** The guide pages for the card's model version (null: the default pages). */
    internal fun getGuidePages(version: String?): List<GuidePage> = buildGuidePages(version)

    /**
     * The behaviour is set in the show listener because the sheet view exists only once the dialog
     * is shown. Turning off isFitToContents makes the expanded state depend on the parent's height
     * rather than the content's height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.obnevio.R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(it).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isFitToContents = false
                }
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned root itself.
        binding = DialogEverreccardGuideBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // With adapter null, a firmware emission that arrives after the view is gone reaches
        // adapter?.updatePages and is ignored.
        adapter = null
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            // 关闭按钮
            guideDialogNavClose.setOnClickListener {
                // The callback runs before dismissAllowingStateLoss, which does not throw if the
                // fragment's state has already been saved.
                dismissCallback?.invoke()
                dismissAllowingStateLoss()
            }

            // 下载模型按钮
            btnDownloadModel.setOnClickListener {
                dismissCallback?.invoke()
                dismissAllowingStateLoss()
            }

            // 初始化 ViewPager2
            val defaultModel = runCatching {
                (EverRecCardManager.getInstance()
                    ?: throw IllegalStateException("EverRecCardManager \u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728 Application.onCreate() \u4e2d\u8c03\u7528 EverRecCardManager.init(context)"))
                    .firmwareLiveData.value
            }.getOrNull()
            // defaultModel is null if the manager is missing or has no value yet, and that gives
            // the default record text.
            val pages = buildGuidePages(defaultModel)
            adapter = GuideAdapter(pages)
            // The adapter is also kept in a field so that the firmware collector can swap the
            // pages later.
            viewPager.adapter = adapter

            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateIndicator(position)
                }
            })
        }

        // 监听模型版本变化，刷新引导页内容
        lifecycleScope.launch {
            (EverRecCardManager.getInstance()
                ?: throw IllegalStateException("EverRecCardManager \u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728 Application.onCreate() \u4e2d\u8c03\u7528 EverRecCardManager.init(context)"))
                .firmwareLiveData.collect { model ->
                    adapter?.updatePages(buildGuidePages(model))
                }
        }
        (EverRecCardManager.getInstance()
            ?: throw IllegalStateException("EverRecCardManager \u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728 Application.onCreate() \u4e2d\u8c03\u7528 EverRecCardManager.init(context)"))
            .requestFirmware()
    }

    /**
     * Selected dot is 20dp wide and the other is 6dp, converted with the screen density: at
     * density 2.0, that is 40px and 12px.
     */
    private fun updateIndicator(position: Int) {
        binding?.let { binding ->
            val indicators = listOf(binding.indicator0, binding.indicator1)
            val density = resources.displayMetrics.density

            indicators.forEachIndexed { index, indicator ->
                val layoutParams = indicator.layoutParams
                if (index == position) {
                    // 选中状态：宽 20dp，圆角（通过 background 设置）
                    layoutParams.width = (20 * density).toInt()
                    indicator.layoutParams = layoutParams
                    indicator.setBackgroundResource(R.drawable.bg_indicator_selected)
                } else {
                    // 未选中状态：宽 6dp，椭圆
                    layoutParams.width = (6 * density).toInt()
                    indicator.layoutParams = layoutParams
                    indicator.setBackgroundResource(R.drawable.bg_indicator_unselected)
                }
                indicator.requestLayout()
            }

            // 只有当显示第二页时，才显示“下载模型”按钮
            if (position == 1) { // 注意：position 从 0 开始，所以第二页是 1
                binding.btnDownloadModel.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the button's space in the layout, so switching pages does not
                // move the other views.
                binding.btnDownloadModel.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Replaces any earlier callback; passing null removes it.
     */
    fun setDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /** The close button's click, as the sheet's own listener handles it: the callback, then the sheet closes. */
        @JvmStatic
        fun onCloseClick(sheet: EverRecCardGuideBottomSheet, view: View) {
            sheet.dismissCallback?.invoke()
            sheet.dismissAllowingStateLoss()
        }
    }

    /**
     * The list of pages is a var so that updatePages can replace it when the firmware version
     * changes.
     */
    internal class GuideAdapter(
        private var pages: List<GuidePage>
    ) : RecyclerView.Adapter<GuideAdapter.ViewHolder>() {

        class ViewHolder(private val binding: ItemEverreccardGuidePageBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(page: GuidePage) {
                binding.guideImage.setImageResource(page.imageRes)
                binding.tvGuideTitle.setText(page.titleRes)
                binding.tvGuideContent.setText(page.contentRes)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemEverreccardGuidePageBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // position always comes from 0 until pages.size, as reported by getItemCount.
            holder.bind(pages[position])
        }

        override fun getItemCount(): Int = pages.size

        @SuppressLint("NotifyDataSetChanged")
        fun updatePages(newPages: List<GuidePage>) {
            this.pages = newPages
            // Rebinds every page, since a version change can alter the text on the first page.
            notifyDataSetChanged()
        }
    }

    /**
     * Holds resource ids only; the image and texts are resolved in ViewHolder.bind.
     */
    data class GuidePage(
        @DrawableRes val imageRes: Int,
        @StringRes val titleRes: Int,
        @StringRes val contentRes: Int
    )
}
