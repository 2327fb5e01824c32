/*
 * Builds a full-width privilege-picker popup whose height wraps its content and whose list is
 * filled by EditPrivilegeAdapter. Tapping the view with id empty, or anywhere outside the popup,
 * dismisses it. Item taps go to a ClickForwarder built with this popup and 0.
 */
package com.evernote.ui.widget

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow

import androidx.fragment.app.FragmentActivity

import com.evernote.sharing.profile.EditPrivilegeAdapter
import com.obnevio.R

class EditPrivilegePopupWindow(private val mContext: FragmentActivity, private val privilegeType: Int) : PopupWindow(mContext) {

    private lateinit var listView: ListView

    init {
        // 设置各个属性
        setBackgroundDrawable(ColorDrawable())
        isOutsideTouchable = true
        width = FrameLayout.LayoutParams.MATCH_PARENT
        height = FrameLayout.LayoutParams.WRAP_CONTENT
        // Being focusable lets the popup take key events, so Back dismisses it.
        isFocusable = true

        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_privilege, null, false)
        contentView.findViewById<View>(R.id.empty).setOnClickListener { dismiss() }

        setContentView(contentView)
        listView = contentView.findViewById(R.id.popupListView)
        listView.adapter = EditPrivilegeAdapter(mContext, privilegeType)

        // A tap hands the chosen privilege on to the sharing page and closes the popup.
        listView.onItemClickListener = ClickForwarder(this, 0)
    }
}
