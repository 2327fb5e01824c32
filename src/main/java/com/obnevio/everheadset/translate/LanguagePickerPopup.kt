/*
 * Shows a dropdown tip under an anchor view that lists language entries and marks the selected one
 * in green with a check icon. On a tap it reports the entry, redraws the list and dismisses
 * itself. The companion factories fill it with either the source languages or the translate pairs.
 * They preselect the entry that matches the view model's current state and send the chosen entry
 * to RecDeviceTranslateViewModel and a tracking call. setLanguageList needs the ListView captured
 * in initView, so it does nothing until initView has run.
 */
package com.obnevio.everheadset.translate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import app.ext.dpToPx
import cn.bingoogolapple.transformerstip.TransformersTip
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ViewUtil2
import com.obnevio.R
import com.obnevio.everheadset.translate.LanguageConfig.sourceLanguages
import com.obnevio.everheadset.translate.LanguageConfig.translatePairs

class LanguagePickerPopup(private val anchorView: View) :
    TransformersTip(anchorView, R.layout.popup_transfer_language_picker) {

    /**
     * Set only by initView; null before that.
     */
    private var listView: ListView? = null

    /**
     * Called by a row's click handler with the tapped entry; createPopup assigns it before show().
     */
    private var selectListener: ((LanguageItem) -> Unit)? = null


    override fun initView(view: View) {
        listView = view.findViewById(R.id.list_languages)
    }

    /**
     * Selection is matched by textResId, so every entry sharing the selected entry's string
     * resource is highlighted; selectedItem is var so a tap can move the highlight.
     */
    private inner class LanguageAdapter(
        private val languageList: ArrayList<out LanguageItem>,
        private var selectedItem: LanguageItem?,
        private val context: Context
    ) : BaseAdapter() {

        override fun getCount(): Int = languageList.size

        override fun getItem(position: Int) = languageList[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            var convertView = convertView
            val holder: ViewHolder
            // Inflates a row only when no recycled view is offered and keeps the holder in the
            // tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater).inflate(
                    R.layout.item_transfer_language_picker,
                    null
                )
                holder = ViewHolder()
                holder.rootView = convertView
                holder.textView = convertView?.findViewById(R.id.tv_language)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val selected = selectedItem
            val isSelected = selected != null &&
                    languageList[position].textResId == selected.textResId
            holder.textView?.apply {
                setText(languageList[position].textResId)
                // Color and end icon are set on every bind, including the unselected case, because
                // a recycled row may still carry the previous highlight.
                setTextColor(Color.parseColor(if (isSelected) "#00BF66" else "#2F3134"))
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    if (isSelected) R.drawable.ic_transfer_language_picked else 0, 0
                )
            }
            // Re-attached on each bind so it captures this row's position; it moves the highlight,
            // notifies the listener, redraws the rows, then dismisses.
            holder.rootView?.setOnClickListener { view: View? ->
                selectedItem = languageList[position]
                selectListener?.invoke(languageList[position])
                notifyDataSetChanged()
                dismissTip()
            }
            return convertView
        }
    }

    class ViewHolder {
        var rootView: View? = null
        var textView: TextView? = null
    }

    /**
     * Returns early if initView has not yet supplied the ListView; otherwise sets a 1 dp divider
     * and installs a fresh adapter, replacing any previous list.
     */
    fun setLanguageList(languageList: ArrayList<out LanguageItem>, selectedItem: LanguageItem?) {
        val context = listView?.context ?: return
        listView?.apply {
            divider = ColorDrawable(Color.parseColor("#EBEBF2"))
            dividerHeight = context.dpToPx(1)
            adapter = LanguageAdapter(languageList, selectedItem, context)
        }
    }

    companion object {

        /**
         * Builds, styles, positions and shows a full-width tip below the anchor, returning the
         * already-shown popup.
         */
        private fun createPopup(
            anchorView: View,
            languageList: ArrayList<out LanguageItem>,
            selectedItem: LanguageItem?,
            onSelectListener: (LanguageItem) -> Unit
        ): LanguagePickerPopup {
            val languagePicker = LanguagePickerPopup(anchorView)
            languagePicker.setLanguageList(
                languageList,
                selectedItem
            )
            languagePicker.width = ViewGroup.LayoutParams.MATCH_PARENT
            languagePicker.setArrowOffsetXDp(65)
            languagePicker.setArrowOffsetYDp(0)
            languagePicker.setRadiusDp(24)
            languagePicker.setBackgroundDimEnabled(false)
            languagePicker.setDismissOnTouchOutside(true)
            languagePicker.setBackgroundColor(Color.WHITE)
            languagePicker.setArrowHeightDp(6)
            languagePicker.setTipGravity(Gravity.BOTTOM)
            // Anchor x in dp plus a quarter of 76.8% of the screen width in dp, minus 8
            val context = anchorView.context
            // Example: an anchor at 540 px with density 3 gives 180 dp; a 1080 px screen is 360
            // dp, and 360 * 0.768 / 4 = 69.12 truncates to 69, so the offset is 180 + 69 - 8 = 241
            // dp.
            val anchorX = ViewUtil2.getLocationOnScreen(anchorView)[0] / context.resources.displayMetrics.density
            val metrics = DisplayUtils.getDisplayMetrics()
            languagePicker.setTipOffsetXDp(
                anchorX.toInt() +
                        ((metrics.widthPixels / metrics.density).toInt() * 0.768 / 4).toInt() - 8
            )
            languagePicker.selectListener = onSelectListener
            languagePicker.show()
            return languagePicker
        }

        /**
         * Preselects the source language equal to the view model's current code; singleOrNull
         * yields null, so no row is highlighted, when none or several match.
         */
        fun createLanguagePicker(
            anchorView: View,
            translateVM: RecDeviceTranslateViewModel
        ) = createPopup(
            anchorView = anchorView,
            languageList = sourceLanguages,
            selectedItem = sourceLanguages.singleOrNull { it.language == translateVM.getCurrentLanguage() },
            onSelectListener = {
                if (it is TransferLanguageData) {
                    // Tracking receives the view model's transferLanguage field, not the newly
                    // chosen code, plus the entry label; entries of other types are ignored.
                    translateVM.updateLanguage(it.language)
                    trackSwitchLanguage(translateVM.transferLanguage, it.label)
                }
            }
        )

        fun createTranslateTypePicker(
            anchorView: View,
            translateVM: RecDeviceTranslateViewModel
        ) = createPopup(
            anchorView = anchorView,
            languageList = translatePairs,
            selectedItem = translatePairs.singleOrNull {
                // Compares the inner type values rather than the TranslateType objects.
                it.translateType.type == translateVM.translateType.type
            },
            onSelectListener = {
                if (it is TranslateLanguageData) {
                    translateVM.updateTranslateType(it.translateType)
                    trackSwitchTranslateLanguage(translateVM.transferLanguage, it.label)
                }
            }
        )
    }
}
