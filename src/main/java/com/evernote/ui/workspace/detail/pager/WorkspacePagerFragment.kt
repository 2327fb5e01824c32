/*
 * Hosts a tabbed pager with a workspace detail page and a dashboard page, and hands menu, dialog,
 * sync, pending-intent and key handling to the detail page when it exists. Both pages are driven
 * by pendingIntent, which onSaveInstanceState stores under "EXTRA_INTENT" and onCreate restores.
 * The adapter, pager, tabs and create-note view are lateinit and assigned in onViewCreated, so the
 * delegating overrides depend on that having run first. showEmptyState swaps the pager and tabs
 * for a lazily inflated empty view whose image is hidden on phones in landscape, and
 * onConfigurationChanged reapplies that rule on rotation.
 */
package com.evernote.ui.workspace.detail.pager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import app.ext.isLandscape
import com.evernote.AppPrefs
import com.evernote.ui.CustomViewPager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.TabletUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import com.obnevio.common.views.CreateNoteView

class WorkspacePagerFragment : EvernoteFragment() {

    private lateinit var createNoteView: CreateNoteView
    private lateinit var workspacePagerAdapter: WorkspacePagerAdapter
    private lateinit var workspaceViewPager: CustomViewPager
    private lateinit var workspaceTabs: TabLayout
    private lateinit var emptyViewStub: ViewStub
    /**
     * Null until showEmptyState first inflates the stub, then reused so the stub is inflated at
     * most once.
     */
    private var emptyView: View? = null

    override fun isCooperationSpaceScreen(): Boolean = true

    override fun getDialogId(): Int = 5625

    override fun getFragmentName(): String = "WorkspacePagerFragment"

    /**
     * The detail menu is offered only while page 0 exists, and 0 means no menu. This reads the
     * lateinit adapter, so a call before onViewCreated throws.
     */
    override fun getOptionsMenuResId(): Int {
        return if (workspacePagerAdapter.workspaceDetailFragment != null) {
            R.menu.workspace_detail_menu
        } else {
            0
        }
    }

    /**
     * Passes the intent to the detail page if it exists, then to the base class, and returns false
     * in every case.
     */
    override fun setPendingIntent(intent: Intent?): Boolean {
        workspacePagerAdapter.workspaceDetailFragment?.setPendingIntent(intent)
        super.setPendingIntent(intent)
        return false
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // Returns false while the detail page does not exist.
        return workspacePagerAdapter.workspaceDetailFragment?.handleSyncEvent(context, intent) ?: false
    }

    override fun buildDialog(dialogId: Int): Dialog {
        // Falls back to the base dialog when there is no detail page or when it returns null.
        return workspacePagerAdapter.workspaceDetailFragment?.buildDialog(dialogId) ?: super.buildDialog(dialogId)
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Whatever the keyCode, the steps run in order: close the create menu, otherwise close the
        // quick-note card, otherwise forward to the detail page. The result is false on every
        // branch.
        if (createNoteView.isCreateMenuVisible()) {
            createNoteView.hideCreateMenu()
        } else if (createNoteView.isQuickNoteCardVisible()) {
            createNoteView.hideQuickNoteCard()
        } else {
            workspacePagerAdapter.workspaceDetailFragment?.handleKeyDown(keyCode, event)
        }
        return false
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        workspacePagerAdapter.workspaceDetailFragment?.onPrepareOptionsMenu(menu)
    }

    override fun onSkittleOpened(skittlesController: SkittlesController) {
        if (this::workspacePagerAdapter.isInitialized) {
            workspacePagerAdapter.workspaceDetailFragment
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Acts only while the empty view is inflated and visible on a non-tablet: the image is
        // hidden in landscape and shown otherwise, matching showEmptyState.
        emptyView?.let { emptyView ->
            if (emptyView.visibility == View.VISIBLE && !TabletUtils.isTablet()) {
                val imageView = emptyView.findViewById<ImageView>(R.id.space_empty_state_image)
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageView.visibility = View.GONE
                } else {
                    imageView.visibility = View.VISIBLE
                }
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A pending intent that is already set wins over the one saved in the bundle.
        if (pendingIntent == null && savedInstanceState != null) {
            pendingIntent = savedInstanceState.getParcelable("EXTRA_INTENT")
        }
        val intent = pendingIntent
        val extras = intent?.extras
        // The title is the workspace-name extra, or null when there is no intent, no extras or no
        // such key.
        title = if (intent != null && extras != null) {
            extras.getString("EXTRA_WORKSPACE_NAME")
        } else {
            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.workspace_detail_pager, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The detail page handles the item first. The base class handles it only when that page is
        // absent or returns false.
        return workspacePagerAdapter.workspaceDetailFragment?.onOptionsItemSelected(menuItem) == true ||
            super.onOptionsItemSelected(menuItem)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can restore the intent after recreation. The value may be null.
        outState.putParcelable("EXTRA_INTENT", pendingIntent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails fast on a null intent because both pager pages take their arguments from it.
        val intent = getEffectiveIntent() ?: throw IllegalStateException("Intent in WorkspacePagerFragment is NULL")
        // Using childFragmentManager ties the pages to this fragment's lifecycle.
        workspacePagerAdapter = WorkspacePagerAdapter(
            manager = childFragmentManager,
            intent = intent
        )
        workspaceViewPager = view.findViewById<CustomViewPager>(R.id.workspace_view_pager).apply {
            adapter = workspacePagerAdapter
            setEnabledSwipe(false)
        }
        workspaceTabs = view.findViewById(R.id.workspace_tabs)
        // Links the tabs to the pager, so the tab labels come from the adapter's getPageTitle.
        workspaceTabs.setupWithViewPager(workspaceViewPager)
        emptyViewStub = view.findViewById(R.id.empty_view)
        createNoteView = view.findViewById(R.id.create_note_view)
        createNoteView.setIsBusiness(account.isBusinessAccount())
        createNoteView.setCallback(object : CreateNoteView.NotebookGuidProvider {
            // Supplies the detail page's workspaceName, or an empty string when that page or the
            // name is null.
            override fun getNotebookGuid(): String =
                workspacePagerAdapter.workspaceDetailFragment?.workspaceName.orEmpty()
        })
    }

    fun showEmptyState(showEmptyState: Boolean, isViewOnly: Boolean) {
        if (showEmptyState) {
            // Inflates the stub on first use and caches the inflated view in emptyView.
            val view = emptyView ?: emptyViewStub.inflate().also { emptyView = it }
            val title = view.findViewById<TextView>(R.id.title)
            val description = view.findViewById<TextView>(R.id.description)
            // View-only access gets different title and description texts than edit access.
            if (isViewOnly) {
                title.setText(R.string.workspace_is_empty_title_view_access)
                description.setText(R.string.workspace_is_empty_desc_view_access)
            } else {
                title.setText(R.string.workspace_is_empty_title_edit_access)
                description.setText(R.string.workspace_is_empty_desc_edit_access)
            }
            val imageView = view.findViewById<ImageView>(R.id.space_empty_state_image)
            // The image follows the dark-theme preference as it stands at the moment of this call.
            imageView.setImageResource(if (AppPrefs.useDarkTheme.value) {
                R.drawable.vd_empty_space_image_dark
            } else {
                R.drawable.vd_empty_space_image_light
            })
            // On phones in landscape the image is hidden; onConfigurationChanged keeps it in step
            // on later rotations.
            if (!TabletUtils.isTablet() && mActivity?.isLandscape() == true) {
                imageView.visibility = View.GONE
            }
        }
        // When hiding, this touches only a view that is already inflated; the stub is never
        // inflated just to hide it.
        emptyView?.visibility = if (showEmptyState) View.VISIBLE else View.GONE
        // The views are only set once onViewCreated has run
        if (this::workspaceViewPager.isInitialized) {
            // The pager becomes INVISIBLE, so it keeps its layout space, while the tabs become
            // GONE and collapse.
            workspaceViewPager.visibility = if (showEmptyState) View.INVISIBLE else View.VISIBLE
        }
        if (this::workspaceTabs.isInitialized) {
            workspaceTabs.visibility = if (showEmptyState) View.GONE else View.VISIBLE
        }
    }
}
