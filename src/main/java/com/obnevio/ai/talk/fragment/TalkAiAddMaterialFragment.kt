/*
 * Material picker built on BaseAddResFragment. It points the base at TalkAiMaterialViewModel,
 * supplies the material-specific strings, and fills the list through an AddMaterialAdapter. A tap
 * logs the material, passes it to the view model and closes the dialog.
 */
package com.obnevio.ai.talk.fragment

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.R
import com.obnevio.ai.talk.adapter.AddMaterialAdapter
import com.obnevio.ai.talk.model.TalkAiMaterialInfo
import com.obnevio.ai.talk.vm.AbsAddResViewModel
import com.obnevio.ai.talk.vm.TalkAiMaterialViewModel
import logging3.Timber as DebugLogger

class TalkAiAddMaterialFragment : BaseAddResFragment<TalkAiMaterialInfo>() {
    private val viewCache = mutableMapOf<Int, android.view.View>()

    /**
     * The base builds vm from this class, which is why the cast to TalkAiMaterialViewModel in
     * setupViews holds.
     */
    override val viewModelClass: Class<out AbsAddResViewModel<TalkAiMaterialInfo>>
        get() = TalkAiMaterialViewModel::class.java

    override fun clearViewCache() {
        viewCache.clear()
    }

    @StringRes override fun getEmptyResRes(): Int = R.string.talkai_add_material_empty_res

    @StringRes override fun getEmptyResultTipRes(): Int = R.string.talkai_add_material_empty_result_tip

    @StringRes override fun getEmptyKeywordTipRes(): Int = R.string.talkai_add_material_empty_keyword_tip

    @StringRes override fun getSearchHintRes(): Int = R.string.talkai_add_material_search_hint

    @StringRes override fun getTitleRes(): Int = R.string.talkai_add_material_title

    @StringRes override fun getSubTitleRes(): Int = R.string.talkai_add_material_sub_title

    override fun setupViews() {
        // Super runs first so the base wiring is done, and the adapter attached here must exist
        // before setItems can deliver data.
        super.setupViews()
        binding?.rvResList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = AddMaterialAdapter(requireActivity()).apply {
                setOnItemClickListener {
                    DebugLogger.d { "AddMaterial ${it.name}/${it.materialId} isSyncCreate=${it.isSyncCreate}" }
                    (vm as TalkAiMaterialViewModel).onMaterialSelected(it)
                    // dismissAllowingStateLoss avoids an exception when the tap lands after the
                    // fragment's state has been saved.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * The safe cast drops the data when the binding is null or no AddMaterialAdapter is attached
     * yet.
     */
    override fun setItems(data: List<TalkAiMaterialInfo>) {
        (binding?.rvResList?.adapter as? AddMaterialAdapter)?.setMaterials(data)
    }
}
