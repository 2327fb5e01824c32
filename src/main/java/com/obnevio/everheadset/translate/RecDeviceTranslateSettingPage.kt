/*
 * Shows a bottom dialog where the user sets up a Material: a transfer language, whether speakers
 * are told apart, and an optional translate pair; it then persists the choice and hands it to a
 * callback. InnerDialog restores the last saved DistinguishInfo for the material, sets the two
 * switches, and builds two LanguageAdapter grids over the LanguageConfig lists. The translate
 * switch and the transfer language limit each other: with translate on, the "ce" transfer item is
 * disabled, and only translate pairs whose model accepts the current transfer language stay
 * enabled. On an item, isSelected means enabled; the highlighted choice is the adapter's
 * selectedItem.
 */
package com.obnevio.everheadset.translate

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.gallery.GalleryUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.ui.dialog.DistinguishInfo
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.utils.AccountPrefs
import com.evernote.ui.helper.DisplayUtils.dpToPx
import languages.DebugLogger
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

/**
 * Only a holder for the dialog and its adapter; it has no state of its own.
 */
class RecDeviceTranslateSettingPage() {

    /**
     * Full-screen bottom dialog for one Material; onConfirm receives the DistinguishInfo built
     * when the confirm button is pressed.
     */
    class InnerDialog(
        private val material: Material,
        private val onConfirm: (DistinguishInfo) -> Unit
    ) : DialogFragment() {
        /** Used by the framework when it recreates the dialog. */
        constructor() : this(Material(), {})

        /**
         * Label passed to every tracking call, chosen by which TranslateManager check the material
         * passes.
         */
        private val source = if (TranslateManager.isSoldeLio(material)) "soldelio"
        else if (TranslateManager.isCalraZoPlus(material)) "calrazo"
        else "unknown"

        private val defaultTransferLang = DebugLogger.findTransferLanguage("cn")
        private val defaultTranslateType = DebugLogger.findTranslateLanguage(TranslateType.UNDEFINED.type)

        /**
         * Current choices, read and changed by the listeners; both start at the defaults above and
         * may become null if a lookup finds nothing.
         */
        internal var transferLang: TransferLanguageData? = defaultTransferLang
        internal var translateType: TranslateLanguageData? = defaultTranslateType
        internal var transferAdapter: LanguageAdapter? = null
        internal var translateAdapter: LanguageAdapter? = null

        private fun isCeLanguage(language: TransferLanguageData?): Boolean = language?.language == "ce"

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A recreated dialog has lost its recording and its caller, so it is closed.
            if (savedInstanceState != null) {
                dismissAllowingStateLoss()
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.dialog_record_device_translate_setting, container)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onStart() {
            super.onStart()
            trackTransferSettingShow(source)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.window?.let { window ->
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.BottomDialog_Animation)
                window.setBackgroundDrawableResource(R.color.transparent)
                val attributes = window.attributes
                attributes?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                window.attributes = attributes
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Any failure while reading or parsing the saved JSON becomes null, as does an empty
            // string, so a missing or corrupt entry falls back to the defaults below.
            val distinguishInfo = runCatching {
                val json = AccountPrefs.getString(
                    context,
                    "key_distinguish_config" + material.materialId,
                    ""
                )
                if (json.isEmpty()) null
                else Gson().fromJson<DistinguishInfo>(json, object : TypeToken<DistinguishInfo>() {}.type)
            }.getOrNull()

            if (distinguishInfo == null) {
                // With nothing saved, speakers are told apart and translation starts off.
                initSwitchers(true, false)
            } else {
                transferLang = DebugLogger.findTransferLanguage(distinguishInfo.language) ?: defaultTransferLang
                distinguishInfo.translateType?.let {
                    // A saved type that no longer matches any entry sets translateType to null,
                    // which keeps the translate switch off below.
                    translateType = DebugLogger.findTranslateLanguage(it.toInt())
                }
                // Translate starts on only when a type was saved and it differs from the undefined
                // default.
                initSwitchers(
                    distinguishInfo.isDistinguishSpeaker,
                    translateType != null && translateType != defaultTranslateType
                )
            }

            val isTranslateDescVisibility = TranslateContent.verifyContent(material.content)
            requireView().findViewById<AppCompatTextView>(R.id.tv_translate_desc).visibility = if (isTranslateDescVisibility) VISIBLE else GONE
            requireView().findViewById<View>(R.id.bg_translate_desc).visibility = if (isTranslateDescVisibility) VISIBLE else GONE
            requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
                dismissAllowingStateLoss()
                trackCancel(source)
            }
            requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
                val distinguish = requireView().findViewById<SwitchCompat>(R.id.switch_distinguish_speaker).isChecked
                // Falls back to LanguageConfig.defaultLanguage if no transfer language is set.
                val transferLang = transferLang ?: LanguageConfig.defaultLanguage
                // With translate off, the chosen pair is dropped, so both translate fields of the
                // info are null.
                val translateType = if (requireView().findViewById<SwitchCompat>(R.id.switch_translate).isChecked) {
                    translateType
                } else {
                    null
                }
                // The fourth value is -1 when speakers are told apart and 0 otherwise.
                val info = DistinguishInfo(
                    getString(transferLang.languageRes),
                    transferLang.language,
                    distinguish,
                    if (distinguish) -1 else 0,
                    transferLang.label,
                    translateType?.translateType?.type,
                    translateType?.label
                )
                // The callback runs before the config is stored.
                onConfirm(info)
                SoldeLioUtils.setDistinguishConfig(
                    material.materialId!!,
                    Gson().toJson(info)
                )
                trackTransferConfirm(source, info.isDistinguishSpeaker, info.language, info.translateLabel)
                GalleryUtils.logRecAiTidyupDebug("confirm transfer lang = ${info.language} translate lang = ${info.translateLabel} translate type = ${info.translateType}")
                dismissAllowingStateLoss()
            }

            // isSelected is the enabled flag, and these lists are reached statically, so every
            // flag is reset first. Otherwise one disabled by an earlier use of the dialog would
            // carry over.
            LanguageConfig.allLanguages.forEach {
                it.isSelected = true
            }
            // Transfer languages sit in a three-column grid with 9dp gaps; the saved or default
            // language is highlighted.
            requireView().findViewById<RecyclerView>(R.id.rv_transfer_language).apply {
                transferAdapter = LanguageAdapter(
                    LanguageConfig.allLanguages,
                    TransferLanguageCallback(this@InnerDialog)
                ).apply { this.selectedItem = transferLang }
                layoutManager = GridLayoutManager(context, 3)
                addItemDecoration(
                    Api21ItemDivider(
                        0,
                        dpToPx(context, 9),
                        dpToPx(context, 9)
                    )
                )
                adapter = transferAdapter
            }

            LanguageConfig.translatePairs.forEach {
                it.isSelected = true
            }
            requireView().findViewById<RecyclerView>(R.id.rv_translate_language).apply {
                // The list is shown only while the switch is on; the switch listener keeps this in
                // step afterwards.
                visibility = if (requireView().findViewById<SwitchCompat>(R.id.switch_translate).isChecked) {
                    VISIBLE
                } else {
                    GONE
                }
                translateAdapter = LanguageAdapter(
                    LanguageConfig.translatePairs,
                    TranslateSwitchCallback(this@InnerDialog)
                ).apply { this.selectedItem = translateType }
                layoutManager = GridLayoutManager(context, 2)
                addItemDecoration(
                    Api21ItemDivider(
                        0,
                        dpToPx(context, 9),
                        dpToPx(context, 9)
                    )
                )
                adapter = translateAdapter
            }

            // initSwitchers set the switch before any adapter existed. The disabling and selection
            // rules are therefore applied here, once both adapters are in place.
            val isTranslateEnabled = requireView().findViewById<SwitchCompat>(R.id.switch_translate).isChecked
            refreshTransferList(isTranslateEnabled)
            if (isTranslateEnabled) {
                transferLang?.let { updateTranslateSelection(it) }
            }
        }

        /**
         * The checked states are set before the listener is attached, so restoring them does not
         * run the listener.
         */
        private fun initSwitchers(isDistinguishSpeaker: Boolean, isTranslateEnable: Boolean) {
            requireView().findViewById<SwitchCompat>(R.id.switch_distinguish_speaker).isChecked = isDistinguishSpeaker
            val translateSwitch = requireView().findViewById<SwitchCompat>(R.id.switch_translate)
            translateSwitch.isChecked = isTranslateEnable
            requireView().findViewById<SwitchCompat>(R.id.switch_translate).onCheckedChange { _, isTrEn ->
                // 互斥逻辑：不能翻译ce
                if (isTrEn && isCeLanguage(transferLang)) {
                    requireView().findViewById<SwitchCompat>(R.id.switch_translate).isChecked = false
                    Toast.makeText(requireActivity(), R.string.rec_device_lang_disable_translate, Toast.LENGTH_SHORT).show()
                    return@onCheckedChange
                }
                // 互斥逻辑：end
                requireView().findViewById<RecyclerView>(R.id.rv_translate_language).visibility = if (!isTrEn) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Turning translate on re-filters the pairs for the current transfer language
                // before the transfer list is refreshed.
                if (isTrEn) transferLang?.let { lang -> updateTranslateSelection(lang) }
                refreshTransferList(isTrEn)
            }

        }

        @SuppressLint("NotifyDataSetChanged")
        private fun refreshTransferList(isTranslateEnable: Boolean) {
            val language = transferAdapter
            if (language != null) {
                // 互斥逻辑：不能翻译ce
                language.data.forEach { item ->
                    item.isSelected = !isTranslateEnable || !isCeLanguage(item as? TransferLanguageData)
                }
            }
            transferAdapter?.notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        internal fun updateTranslateSelection(transferLang: TransferLanguageData) {
            if (!requireView().findViewById<SwitchCompat>(R.id.switch_translate).isChecked) return

            val adapter = translateAdapter ?: return
            var hasSelected = false
            adapter.data.forEach { item ->
                if (item is TranslateLanguageData) {
                    val isSelectedForTransfer = LanguageConfig.translateModelPairs.any { (recModel, translateModelSet) ->
                        recModel.type == item.translateType?.type &&
                            transferLang.language in translateModelSet
                    }
                    item.isSelected = isSelectedForTransfer
                    // Notes whether the current translateType is still among the enabled items,
                    // comparing by type.
                    if (item.isSelected && item.translateType?.type == translateType?.translateType?.type) {
                        hasSelected = true
                    }
                }
            }

            // If the current pair stays enabled it is kept. Otherwise the first enabled item is
            // highlighted and becomes translateType. Example: a transfer language that disables
            // the chosen pair moves the choice to the first pair still allowed. If none is
            // enabled, nothing is highlighted and translateType keeps its old value.
            adapter.selectedItem = if (hasSelected) translateType else adapter.data.firstOrNull { it.isSelected }?.also { item ->
                if (item is TranslateLanguageData) translateType = item
            }
            adapter.notifyDataSetChanged()
        }


        companion object {
            /** The cancel click: forwarded to the dialog's cancel button, so its own listener closes and tracks. */
            @JvmStatic
            fun onCancelClick(dialog: InnerDialog, view: View) =
                dialog.requireView().findViewById<View>(R.id.cancel).performClick()

            /** The confirm click: forwarded to the dialog's confirm button, so its own listener saves the choice. */
            @JvmStatic
            fun onConfirmClick(dialog: InnerDialog, view: View) =
                dialog.requireView().findViewById<View>(R.id.confirm).performClick()
        }
    }

    /**
     * Grid of language items. An item's isSelected flag controls whether it is enabled and
     * clickable. selectedItem is the single highlighted choice, matched by textResId, so two items
     * with the same text would both highlight.
     */
    class LanguageAdapter(
        val data: ArrayList<out LanguageItem>,
        private val onItemClick: (LanguageItem) -> Unit,
    ) : RecyclerView.Adapter<LanguageAdapter.VH>() {
        /**
         * Set by the dialog; changing it needs notifyDataSetChanged to redraw.
         */
        var selectedItem: LanguageItem? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(
                (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.item_record_device_translate_setting_language,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val textView = holder.itemView.findViewById<TextView>(R.id.tv_language)
            textView.setText(data[position].textResId)
            val isSelected = data[position].textResId == selectedItem?.textResId
            // The enabled state comes from the item's flag, not from the highlighted choice.
            textView.isEnabled = data[position].isSelected

            textView.setTextColor(
                Color.parseColor(
                    if (textView.isEnabled) {
                        if (isSelected) "#FF00BF66"
                        else "#FF2F3134"
                    } else {
                        "#332F3134"
                    }
                )
            )

            // Clicks on disabled items are ignored. The position is captured at bind time, which
            // stays correct because every change rebinds the whole list.
            textView.setOnClickListener {
                if (textView.isEnabled) {
                    onItemClick(data[position])
                }
            }
            textView.setBackgroundResource(
                if (textView.isEnabled && isSelected) {
                    R.drawable.bg_record_device_translate_language_selected
                } else {
                    R.drawable.bg_record_device_translate_language
                }
            )
        }

        override fun getItemCount(): Int = data.size

        class VH(private val rootView: View) : RecyclerView.ViewHolder(rootView)
    }
}
