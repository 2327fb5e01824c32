/*
 * Click listener that asks the switcher layout to select tab 1.
 */
package com.evernote.android.collect.view

import android.view.View

internal class SecondTabClickListener(private val layout: ModeSwitcherLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        layout.setSelectedIndex(1)
    }
}
