/*
 * Shows three link-privilege choices (public, request, private), each as a row with its own radio
 * button. onCreateView builds the screen, attaches the injected click listener only in editable
 * mode, greys the texts and logo otherwise, and preselects a radio from the EDIT_PRIVILEGE_FLAG
 * argument. onClick maps a row or radio id to setPrivilegeChecked, which keeps exactly one radio
 * checked. setClickListener must be called before onCreateView, because the listener is read only
 * while the view is built.
 */
package com.evernote.sharing.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.profile.bean.EditPrivilege

class EditPrivilegeFragment : EvernoteFragment() {

    private lateinit var rbPublic: RadioButton
    private lateinit var rbRequest: RadioButton
    private lateinit var rbPrivate: RadioButton

    var views = mutableMapOf<Int, View>()
    /**
     * Null by default, so unless setClickListener runs first, the rows and radios get no handler
     * even in editable mode.
     */
    private var clickListener: View.OnClickListener? = null

    /**
     * Exactly one radio ends up checked. Any value other than 2 or 1 selects private.
     * Calling this before onCreateView throws, because the radios are lateinit.
     */
    fun setPrivilegeChecked(privilege: Int) {
        when (privilege) {
            2 -> {
                rbPublic.isChecked = true
                rbRequest.isChecked = false
                rbPrivate.isChecked = false
            }
            1 -> {
                rbPublic.isChecked = false
                rbRequest.isChecked = true
                rbPrivate.isChecked = false
            }
            else -> {
                rbPublic.isChecked = false
                rbRequest.isChecked = false
                rbPrivate.isChecked = true
            }
        }
    }

    /**
     * Only affects views built after this call; a listener set later never reaches the existing
     * rows or radios.
     */
    protected fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun getFragmentName(): String {
        return EditPrivilegeFragment::class.java.name
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * The row container and its radio share a branch, so a tap on either has the same effect. For
     * example, tapping the request row calls setPrivilegeChecked(1), which checks rbRequest and
     * clears the other two; ids outside these six are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.profile_edit_link_public, R.id.profile_edit_link_public_radio -> {
                setPrivilegeChecked(2)
            }
            R.id.profile_edit_link_request, R.id.profile_edit_link_request_radio -> {
                setPrivilegeChecked(1)
            }
            R.id.profile_edit_link_private, R.id.profile_edit_link_private_radio -> {
                setPrivilegeChecked(0)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.profile_sharing_link_setting_edit, container, false)

        rbPublic = view.findViewById(R.id.profile_edit_link_public_radio)
        rbRequest = view.findViewById(R.id.profile_edit_link_request_radio)
        rbPrivate = view.findViewById(R.id.profile_edit_link_private_radio)

        // requireArguments throws if the fragment has no arguments; a missing key gives false, so
        // the screen is read-only unless the caller opts in.
        val isCanModifyEdit = requireArguments().getBoolean("IS_CAN_MODIFY_EDIT", false)
        val radioIconColor = ContextCompat.getColor(requireContext(), R.color.gray_b8)
        var labelColor = ContextCompat.getColor(requireContext(), R.color.gray_21)
        var contentColor = ContextCompat.getColor(requireContext(), R.color.gray_8c)

        // Read-only mode: grey out all texts and drop the click handling
        val clickListener = if (isCanModifyEdit) {
            this.clickListener
        } else {
            // In read-only mode, titles and descriptions both take the gray_b8 radio icon colour
            // instead of gray_21 and gray_8c.
            labelColor = radioIconColor
            contentColor = radioIconColor
            null
        }

        view.findViewById<LinearLayout>(R.id.profile_edit_link_public).setOnClickListener(clickListener)
        rbPublic.setOnClickListener(clickListener)

        view.findViewById<LinearLayout>(R.id.profile_edit_link_request).setOnClickListener(clickListener)
        rbRequest.setOnClickListener(clickListener)

        view.findViewById<LinearLayout>(R.id.profile_edit_link_private).setOnClickListener(clickListener)
        rbPrivate.setOnClickListener(clickListener)

        view.findViewById<TextView>(R.id.profile_edit_link_public_title).setTextColor(labelColor)
        view.findViewById<TextView>(R.id.profile_edit_link_public_desc).setTextColor(contentColor)

        view.findViewById<TextView>(R.id.profile_edit_link_request_title).setTextColor(labelColor)
        view.findViewById<TextView>(R.id.profile_edit_link_request_desc).setTextColor(contentColor)

        view.findViewById<TextView>(R.id.profile_edit_link_private_title).setTextColor(labelColor)
        view.findViewById<TextView>(R.id.profile_edit_link_private_desc).setTextColor(contentColor)

        // Without the listeners, a radio button could still toggle itself on touch, so disabling
        // it is what stops read-only changes.
        rbPublic.isEnabled = isCanModifyEdit
        rbRequest.isEnabled = isCanModifyEdit
        rbPrivate.isEnabled = isCanModifyEdit

        view.findViewById<TextView>(R.id.profile_edit_link_title).setTextColor(labelColor)
        view.findViewById<TextView>(R.id.profile_edit_link_description).setTextColor(contentColor)
        // The logo switches to its disabled drawable in read-only mode, matching the greyed text.
        view.findViewById<ImageView>(R.id.profile_edit_logo).setImageResource(if (isCanModifyEdit) {
            R.drawable.ic_profile_setting_edit
        } else R.drawable.ic_profile_setting_edit_disable)


        // The flag is an EditPrivilege ordinal, and a missing flag means EDIT_ONLY, so the request
        // radio is checked. Only one radio is set to true here and the others keep their inflated
        // state; an ordinal that matches none of the three branches checks nothing.
        when (
            requireArguments().getInt(
                "EDIT_PRIVILEGE_FLAG",
                EditPrivilege.EDIT_ONLY.ordinal
            )) {
            EditPrivilege.EDIT_INVITATION.ordinal -> {
                rbPublic.isChecked = true
            }
            EditPrivilege.EDIT_ONLY.ordinal -> {
                rbRequest.isChecked = true
            }
            EditPrivilege.EDIT_DISABLE.ordinal -> {
                rbPrivate.isChecked = true
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the views map is cleared; the lateinit radio fields keep pointing at the destroyed
        // views until the next onCreateView reassigns them.
        views.clear()
    }
}
