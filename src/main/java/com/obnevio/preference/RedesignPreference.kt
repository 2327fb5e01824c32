/*
 * Preference that swaps in the redesigned row layout: it sets R.layout.redesign_preference as its
 * layout resource just before the base class inflates the view, so every row uses it.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.R

/**
 * 用于设置界面，使用重新设计的 layout。
 */
class RedesignPreference @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int = 0
) : Preference(context, attributeSet, defStyle) {
    override fun onCreateView(parent: ViewGroup?): View {
        setLayoutResource(R.layout.redesign_preference)
        return super.onCreateView(parent)
    }
}
