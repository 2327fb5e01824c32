/*
 * Builds two tabs side by side in a container and keeps them up to date. The first shows live
 * transfer with its spoken language, and the second shows live translation with its translate
 * type. setupTabs inflates both tabs, and the observers registered in init refresh them by child
 * index 0 and 1, so a refresh does nothing until setupTabs has run. Clicking an unselected tab
 * selects only that tab, records a tracking event and changes the view model's translate type.
 * Clicking the selected tab again turns its arrow up and opens a picker popup, and dismissing the
 * popup turns the arrow back down.
 */
package com.obnevio.everheadset.translate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.ai.talk.fragment.NotePluginFragmentObserver

class TranslateTabsController(
    fragment: EvernoteFragment,
    private val container: LinearLayoutCompat?,
    private val translateViewModel: RecDeviceTranslateViewModel
) {
    /**
     * The observers are tied to the fragment's view lifecycle, so they stop when the view is
     * destroyed. Each one refreshes its tab while keeping that tab's current selected state.
     */
    init {
        translateViewModel.languageLiveData.observe(
            fragment.viewLifecycleOwner,
            NotePluginFragmentObserver({ updateTransferTab() }, 1)
        )
        translateViewModel.translateTypeLiveData.observe(
            fragment.viewLifecycleOwner,
            CallbackObserver({ updateTranslateTab() }, 0)
        )
    }

    fun setupTabs() {
        // With no translate type set, the transfer tab starts selected and the translate tab does
        // not; otherwise it is the other way round.
        val isSelectTranslateTab = translateViewModel.isUndefinedType
        container?.run {
            addTab(
                this,
                R.string.rec_device_live_transfer,
                translateViewModel.getLanguageNameResId()
            ).also {
                it.isSelected = isSelectTranslateTab
                setTabSelectedBackground(it, isSelectTranslateTab)
                // Shows the language line, small title and arrow only when this tab is selected
                // and its language name is not empty.
                updateTransferTab(isSelectTranslateTab)
                it.setOnClickListener { v ->
                    onTabClick({
                        trackTransfer(translateViewModel.transferLanguage)
                        setArrowState(it, true, true)
                        showTransferPopup(it)
                    }, {
                        trackTransfer(translateViewModel.transferLanguage)
                        translateViewModel.updateTranslateType(TranslateType.UNDEFINED)
                        updateTransferTab(true)
                        updateTranslateTab(false)
                    }, v)
                }
            }
            addTab(
                this,
                R.string.rec_device_live_translate,
                LanguageConfig.getLanguageStringRes(translateViewModel.translateType)
            ).also {
                // The two tabs always start in opposite selected states, so exactly one of them is
                // selected.
                val selected = !isSelectTranslateTab
                it.isSelected = selected
                setTabSelectedBackground(it, selected)
                updateTranslateTab(selected)
                it.setOnClickListener { v ->
                    onTabClick({
                        trackTranslate(translateViewModel.transferLanguage)
                        setArrowState(it, true, true)
                        showTranslatePopup(it)
                    }, {
                        trackTranslate(translateViewModel.transferLanguage)
                        // Picks the translate type whose language list contains the current
                        // language. If exactly one pair matches, its type is used. If two or more
                        // match, singleOrNull gives null, so the type becomes UNDEFINED. If none
                        // match, the type is kept, or it becomes ZH_EN when it was UNDEFINED.
                        translateViewModel.apply {
                            updateTranslateType(
                                LanguageConfig.translateModelPairs.filter {
                                    it.second.contains(getCurrentLanguage())
                                }.let { list ->
                                    if (list.isEmpty()) {
                                        if (translateViewModel.isUndefinedType) TranslateType.ZH_EN
                                        else translateViewModel.translateType
                                    } else list.singleOrNull()?.first ?: TranslateType.UNDEFINED
                                }
                            )
                        }
                        updateTranslateTab(true)
                        updateTransferTab(false)
                    }, v)
                }
            }
        }
    }

    /**
     * A tab that is already selected runs only onReClick. Otherwise every child is deselected
     * except v, which is found by identity, and its background is cleared or set to match; then
     * onClick runs.
     */
    private fun onTabClick(onReClick: () -> Unit, onClick: () -> Unit, v: View) {
        if (v.isSelected) {
            onReClick()
        } else {
            container?.children?.forEach {
                setTabSelectedBackground(it, v === it)
                it.isSelected = v === it
            }
            onClick()
        }
    }

    private fun setArrowState(container: View?, isVisible: Boolean, isUpper: Boolean) =
        updateArrow(container, isVisible, isUpper)

    private fun onTransferPopupDismissed(anchor: View) {
        updateArrow(anchor, true, false)
    }

    private fun onTranslatePopupDismissed(anchor: View) {
        updateArrow(anchor, true, false)
    }

    /**
     * When the picker is dismissed, this tab's arrow becomes visible again and points down.
     */
    private fun showTransferPopup(container: View) {
        LanguagePickerPopup.createLanguagePicker(container, translateViewModel)
            .setOnDismissListener { onTranslatePopupDismissed(container) }
    }

    private fun showTranslatePopup(container: View) {
        LanguagePickerPopup.createTranslateTypePicker(container, translateViewModel)
            .setOnDismissListener { onTransferPopupDismissed(container) }
    }

    /**
     * Inflates one tab without attaching it at first and gives both title views the same text. It
     * is then appended with zero width and weight 1, so the tabs share the container's width
     * equally.
     */
    private fun addTab(container: ViewGroup, @StringRes title: Int, @StringRes language: Int) =
        (container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.item_tab_ever_pods_translate, container, false)
            .apply {
                findViewById<TextView>(R.id.tv_small_title).run {
                    setText(title)
                }
                findViewById<TextView>(R.id.tv_center_title).run {
                    setText(title)
                }
                findViewById<TextView>(R.id.tv_language)?.run {
                    // An empty language string leaves the language line INVISIBLE, so the line
                    // still takes up its space in the layout.
                    container.context.getString(language).takeIf { it.isNotEmpty() }
                        ?.let {
                            this.text = it
                            visibility = View.VISIBLE
                        } ?: run {
                        visibility = View.INVISIBLE
                    }

                }
                container.addView(
                    this,
                    LinearLayoutCompat.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { it.weight = 1f })
            }

    /**
     * Shows the language line only when the tab is selected and the resolved text is not empty.
     * That one result then sets the rest of the layout: with a language, the small title and a
     * down arrow show; without one, the centred title shows instead and the arrow is hidden.
     */
    private fun updateTabLanguage(container: View, isSelected: Boolean, @StringRes language: Int) {
        var hasLanguage = container.findViewById<TextView>(R.id.tv_language)?.run {
            val hasLanguage = if (isSelected) {
                setText(language)
                text
            } else null
            if (isSelected && hasLanguage?.isNotEmpty() == true) {
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.INVISIBLE
            }
            this.visibility == View.VISIBLE
        } ?: false

        container.findViewById<TextView>(R.id.tv_small_title)?.visibility =
            if (hasLanguage) View.VISIBLE else View.INVISIBLE

        container.findViewById<TextView>(R.id.tv_center_title)?.visibility =
            if (hasLanguage) View.GONE else View.VISIBLE

        // Every refresh turns the arrow back down, so an arrow that a re-click had turned up is
        // reset here too.
        updateArrow(container, hasLanguage, false)
    }


    /**
     * A rotation of 180 degrees is used while a popup is open, and 0 otherwise.
     */
    private fun updateArrow(container: View?, isVisible: Boolean, isUpper: Boolean) {
        container?.findViewById<ImageView>(R.id.iv_arrow)?.run {
            visibility = if (isVisible) View.VISIBLE else View.GONE
            rotation = if (isUpper) 180f else 0f
        }
    }

    /**
     * Only the inner ll_container gets the selected background; deselecting clears it to null.
     */
    private fun setTabSelectedBackground(container: View?, isSelected: Boolean) {
        container?.findViewById<ConstraintLayout>(R.id.ll_container)?.run {
            if (isSelected) {
                setBackgroundResource(R.mipmap.ever_pods_translate_tab_selected_bg)
            } else {
                background = null
            }
        }
    }


    /**
     * Refers to the transfer tab by position 0, the order in which setupTabs adds it. Called with
     * no argument, as the language observer does, it keeps the tab's current selected state.
     */
    private fun updateTransferTab(isSelectTranslateTab: Boolean = container?.getChildAt(0)?.isSelected ?: false) {
        container?.getChildAt(0)?.run {
            updateTabLanguage(
                this,
                isSelectTranslateTab,
                translateViewModel.getLanguageNameResId()
            )
        }
    }

    /**
     * Refers to the translate tab by position 1. It re-reads the language text from the view
     * model's current translateType.
     */
    private fun updateTranslateTab(isSelected: Boolean = container?.getChildAt(1)?.isSelected ?: false) {
        container?.getChildAt(1)?.run {
            updateTabLanguage(
                this,
                isSelected,
                LanguageConfig.getLanguageStringRes(translateViewModel.translateType)
            )
        }
    }
}
