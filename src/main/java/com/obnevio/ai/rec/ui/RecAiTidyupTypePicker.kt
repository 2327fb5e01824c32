/*
 * Bottom-sheet dialog where the user picks the tidy-up types to run. selectedTypes is shared with
 * the grid adapter and starts with the first listed type. The confirm button checks that list
 * against the network and remaining-times rules in the activity-scoped view model. If every check
 * passes, it hands the list to the view model, opens RecAiTidyupPage and closes itself. Remaining
 * times are requested when the view is created and come back through a LiveDataDispatcher of kind
 * 0, which calls updateRemainTimes. Views are looked up once and cached until the view is
 * destroyed.
 */
package com.obnevio.ai.rec.ui

import app.ai.AiTextHelper
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.ClickDispatchListener
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.templates.gallery.BottomSheetShowListener
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.bean.GetRecAiRemainTimesData
import com.obnevio.ai.rec.adapter.RecAiTidyupTypePickerAdapter
import com.obnevio.ai.rec.data.RecAiTidyupType
import com.obnevio.ai.rec.data.RecAiTidyupTypes
import com.obnevio.ai.rec.data.RecAiTidyupViewModel
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import com.obnevio.library.TranslateManager
import tracking.AiTracker

/**
 * 选择要整理的文档类型，并创建整理type的dialog
 */
class RecAiTidyupTypePicker : DialogFragment() {
    companion object {
        /**
         * 0 matches DialogFragment.STYLE_NORMAL, so only the theme passed to setStyle changes the
         * dialog's look.
         */
        private const val DEFAULT_STYLE = 0

        /** What the cancel button's own listener does: closes the picker and tracks the cancel. */
        @JvmStatic
        fun onCancelClicked(picker: RecAiTidyupTypePicker, v: View) {
            picker.dismissAllowingStateLoss()
            AiTracker.track(picker.getSourceName(), "document_type_cancel")
        }
    }

    /** A confirm from outside the picker: does what the confirm button's own listener does. */
    fun onConfirmClicked(v: View?) {
        // Clicking the confirm view runs every check in the listener set in onViewCreated. Before
        // the view exists, or after onDestroyView, getCachedView returns null and nothing happens.
        getCachedView(R.id.tv_ai_tidyup)?.performClick()
    }

    /**
     * Keyed by view id and holds views of the current layout only.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * first() throws if tidyupTypes is empty. The adapter receives this same list instance.
     */
    private val selectedTypes = arrayListOf<RecAiTidyupType>(RecAiTidyupTypes.tidyupTypes.first())

    /**
     * Scoped to the host activity, so its state outlives this dialog.
     */
    private val viewModel by activityViewModels<RecAiTidyupViewModel>()

    private fun getCachedView(id: Int): View? {
        // On a cache miss it searches the inflated view and stores only non-null hits. Before
        // onCreateView, view is null and null is returned.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DEFAULT_STYLE, R.style.recommend_feature_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dilaog = FixHeightBottomSheetDialog(requireContext()).also {
            it.setCanceledOnTouchOutside(false)
            // Tapping outside does not dismiss the sheet.
            it.setOnShowListener(BottomSheetShowListener(it, 1))
        }
        return dilaog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The two-argument inflate attaches the layout to container when container is non-null.
        return inflater.inflate(R.layout.dialog_rec_ai_tidyup_type_picker, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so a recreated view never reuses views from the destroyed layout.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //AI 功能未全部可用时，显示下载入口和下载描述
        AiFeatureGate.isAiAllEnabled().not().run {
            (getCachedView(R.id.tv_go_download) as TextView).visibility =
                if (this) View.VISIBLE else View.GONE
            (getCachedView(R.id.tv_go_download_desc) as TextView).visibility =
                if (this) View.VISIBLE else View.GONE
            // The download entry gets a click listener only when it is shown.
            if (this) {
                (getCachedView(R.id.tv_go_download) as TextView).setOnClickListener(
                    ClickDispatchListener(this@RecAiTidyupTypePicker, 1)
                )
            }
        }


        (getCachedView(R.id.rv_tidyup_type) as RecyclerView).apply {
            // Three columns of type cells.
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = RecAiTidyupTypePickerAdapter(
                types = RecAiTidyupTypes.tidyupTypes,
                selectTypes = selectedTypes
            )
        }

        (getCachedView(R.id.cancel) as TextView).setOnClickListener {
            dismissAllowingStateLoss()
            AiTracker.track(getSourceName(), "document_type_cancel")
        }

        (getCachedView(R.id.tv_ai_tidyup) as TextView).setOnClickListener {
            AiTracker.track(getSourceName(), "document_type_confirm")
            // The confirm tap is tracked even when nothing is selected, and then nothing else
            // happens.
            if (selectedTypes.isEmpty()) {
                return@setOnClickListener
            }
            // Any check that returns true stops the confirm. The order is network first, then
            // whether remain times are known, then whether enough remain for selectedTypes.size;
            // for example, two selected types pass 2.
            if (viewModel.checkNetwork(context)) {
                return@setOnClickListener
            }
            if (viewModel.checkRemainTimesUnavailable(context)) {
                GalleryUtils.logRecAiTidyupWarn("aiRecViewModel remain times not set")
                return@setOnClickListener
            }
            if (viewModel.checkRemainTimesEnough(context, selectedTypes.size)) {
                return@setOnClickListener
            }

            //跳转至整理页面
            viewModel.setTidyupList(selectedTypes)
            // The list is set in the view model before the page is shown, and this dialog is
            // dismissed afterwards.
            RecAiTidyupPage().show(requireActivity().supportFragmentManager, "RecAiTidyupPage")
            dismissAllowingStateLoss()
            AiTracker.track(
                getSourceName(),
                "document_type_selected",
                params = *arrayOf("type" to selectedTypes.joinToString(separator = "、", transform = {
                    when (it.paramValue) {
                        "work-plan" -> "work_plan"
                        "summarization" -> "work_summary"
                        "todo-list" -> "todo_list"
                        else -> "undefined"
                    }
                }))
            )
        }

        //更新剩余次数
        viewModel.requestRemainTimes()
        // Bound to viewLifecycleOwner, so updates stop after onDestroyView and cached views are
        // not touched once cleared.
        viewModel.remainTimesLiveData.observe(viewLifecycleOwner, LiveDataDispatcher(this, 0))

    }

    fun updateRemainTimes(data: GetRecAiRemainTimesData?) {
        // When remain times are unavailable, the label becomes INVISIBLE and keeps its space.
        // Otherwise its text is built from data, which may be null.
        if (viewModel.isRemainTimesUnavailable()) {
            (getCachedView(R.id.tv_remained_times) as TextView).visibility =
                View.INVISIBLE
        } else {
            (getCachedView(R.id.tv_remained_times) as TextView).visibility =
                View.VISIBLE
            (getCachedView(R.id.tv_remained_times) as TextView).text =
                AiTextHelper.buildRemainTimesText(data)
        }
    }

    /**
     * A null material reports "soldelio". A material that is neither SoldeLio nor CalraZo Plus
     * reports "unknown".
     */
    private fun getSourceName(): String {
        return when (val sourceName = viewModel.material?.let {
            when {
                TranslateManager.isSoldeLio(it) -> {
                    "soldelio"
                }
                TranslateManager.isCalraZoPlus(it) -> {
                    "calrazo"
                }
                else -> {
                    "unknown"
                }
            }
        }) {
            // The inner when never yields null, so this branch is reached only when material is
            // null.
            null -> {
                "soldelio"
            }
            else -> {
                sourceName
            }
        }
    }

}
