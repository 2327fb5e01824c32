/*
 * Routes a popup menu click to a selection callback, then closes the popup.
 */
package com.obnevio.ai.talk.fragment

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow

// 菜单项点击监听器
class MenuItemClickListener(
    private val onSelectListener: (AppCompatActivity, Int) -> Unit,
    private val activity: AppCompatActivity,
    private val popupWindow: ListPopupWindow,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Passes the row id, not the position; MoreMenuAdapter supplies the menu resource id as
        // that id.
        onSelectListener.invoke(activity, id.toInt())
        popupWindow.dismiss()
    }
}
