/*
 * Supplies a fixed two-page fragment pager: position 0 is the workspace detail page and position 1
 * the dashboard, both given the host intent's extras as arguments, with titles read from string
 * resources. Any other position throws MissingEntryException. The detail page is exposed only
 * through getExistingFragment, so callers get null until the pager has created it.
 */
package com.evernote.ui.workspace.detail.pager

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.adapter.EvernoteFragmentPagerAdapter
import com.evernote.ui.workspace.detail.WorkspaceDashboardFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.R
import errors.MissingEntryException
import logging3.Timber as Logger

class WorkspacePagerAdapter(
    manager: FragmentManager,
    private val intent: Intent
) : EvernoteFragmentPagerAdapter(manager) {

    /**
     * Read once at construction and used only to resolve page titles.
     */
    private val context: Context = Evernote.getAppContext()

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Both pages receive intent.extras, which is null when the intent carries no extras.
            0 -> WorkspaceDetailFragment().apply { arguments = intent.extras }
            1 -> WorkspaceDashboardFragment().apply { arguments = intent.extras }
            else -> throw MissingEntryException()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.workspace_notes_notebooks)
            1 -> context.getString(R.string.workspace_dashboard)
            else -> throw MissingEntryException()
        }
    }

    /**
     * Must stay in step with the branches in getItem and getPageTitle; a larger count makes those
     * methods throw for the extra positions.
     */
    override fun getCount(): Int {
        return 2
    }

    /**
     * Returns null when page 0 has not been created yet or holds some other type; in that case a
     * message is logged if that logging level is enabled.
     */
    val workspaceDetailFragment: WorkspaceDetailFragment?
        get() {
            val fragment = getExistingFragment(0)
            if (fragment !is WorkspaceDetailFragment) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "getWorkspaceDetailFragment - weak reference does not contain fragment; returning null")
                }
            }
            return fragment as? WorkspaceDetailFragment
        }
}
