/*
 * Click listener that asks the switcher layout to select tab 0.
 */
package com.evernote.android.collect.view

import android.view.View

internal class FirstTabClickListener(private val layout: ModeSwitcherLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        layout.setSelectedIndex(0)
    }
}
