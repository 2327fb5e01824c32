package com.obnevio.everreccard.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.databinding.DialogLanguageSelectBinding
import com.obnevio.databinding.ItemLanguageSelectBinding
import com.obnevio.record.model.SupportLanguage

/**
 * Bottom sheet listing the languages of argument "arg_languages", with "arg_current_language" marked
 * (its layout has no title view, so "arg_title" is not shown). A tap on a row hands its language to the listener and closes the sheet.
 */
class LanguageSelectBottomSheet : BottomSheetDialogFragment() {

    internal var languageSelectCallback: ((SupportLanguage) -> Unit)? = null

    private var binding: DialogLanguageSelectBinding? = null

    fun setOnLanguageSelectListener(listener: (SupportLanguage) -> Unit) {
        languageSelectCallback = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DialogLanguageSelectBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val languages: List<SupportLanguage> = args.getParcelableArrayList<SupportLanguage>("arg_languages") ?: emptyList()
        @Suppress("DEPRECATION")
        val current: SupportLanguage? = args.getParcelable("arg_current_language")
        binding?.apply {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = LanguageAdapter(languages, current, LanguageSelectAction(this@LanguageSelectBottomSheet))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    class LanguageAdapter(
        private val languages: List<SupportLanguage>,
        private var selected: SupportLanguage?,
        private val onSelect: (SupportLanguage) -> Unit
    ) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemLanguageSelectBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemLanguageSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = languages.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val language = languages[position]
            holder.binding.tvLanguage.text = language.desc
            holder.binding.ivSelected.visibility = if (language.code == selected?.code) View.VISIBLE else View.INVISIBLE
            holder.binding.root.setOnClickListener { LanguageClickAction(this, language)() }
            holder.binding.ivDialectsInfo.setOnClickListener { SupportDialectsInfoAction(this, holder)(it) }
        }

        /** Marks language as the selected row and hands it on. */
        fun onItemSelected(language: SupportLanguage) {
            val old = languages.indexOfFirst { it.code == selected?.code }
            selected = language
            if (old >= 0) notifyItemChanged(old)
            notifyItemChanged(languages.indexOf(language))
            onSelect(language)
        }
    }
}
