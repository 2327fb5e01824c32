/*
 * Hosts a NotebookFragment in one of two modes. In picker mode, launched with the NR-settings
 * flag, the user picks notebooks and the names are returned as an activity result. In normal mode
 * the user browses, and the selection is kept in SessionHolder: accountId when launched from the
 * graph, sessionToken otherwise, where an empty value means "all notes". Choosing all notes clears
 * that field and posts a HomeRxBusBean before closing. The activity registers with RxBus in
 * onCreate and unregisters in onDestroy, and rxBusEvent restyles the all-notes row in between.
 * finish() is overridden, so every close first passes through its selection and stale-token
 * checks.
 */
package com.obnevio.notebook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.evernote.AppComponent
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.ToastUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.FeatureGate
import com.evernote.util.AccountUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.internal.`$Gson$Preconditions` as u_2
import com.obnevio.R
import com.obnevio.base.BaseActivity
import androidx.cardview.widget.CardView
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBusSubscribe
import app.print.ToastUtils2
import com.obnevio.workspace.WorkSpaceActivity

import flags.FeatureFlags

import java.util.ArrayList

import com.obnevio.rxbus.RxBus as EventBus

import app.component.ComponentResolver

import sessionstore.SessionHolder

class NotebookActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read once from the launch intent in onCreate. It picks which SessionHolder field holds the
     * selection and what kind of bus event is posted.
     */
    private var isFromGraph: Boolean = false
    /**
     * True switches the screen to picker mode: the NR toolbar is shown, the app bar is hidden, and
     * back is blocked while nothing is selected.
     */
    private var isFromNrSettings: Boolean = false
    /**
     * A getter rather than a stored value, so each access reads whichever fragment is current at
     * that moment.
     */
    private val mCurrentFragment: EvernoteFragment? get() = currentFragment

    /**
     * true gives the active colour in bold, as when no notebook is selected; false gives the
     * inactive colour in the regular face.
     */
    private fun updateAllNoteStyle(isSelected: Boolean) {
        findViewById<TextView>(R.id.notebook_allnote_text).setTextColor(resources.getColor(
                if (isSelected) R.color.notebook_list_active else R.color.notebook_list_inactive))
        findViewById<TextView>(R.id.notebook_allnote_text).setTypeface(if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }

    /**
     * In graph mode this clears accountId and sets type 1. Otherwise it clears sessionToken and
     * attaches the launch intent. Because sessionToken is already empty by the time finish() runs,
     * the stale-token branch there is skipped and no second event is posted.
     */
    private fun postHomeRefreshEvent() {
        val rxbus = HomeRxBusBean()
        if (isFromGraph) {
            SessionHolder.accountId = ""
            rxbus.type = 1
        } else {
            SessionHolder.sessionToken = ""
            rxbus.intent = FeatureFlags.getLaunchIntent(this)
        }
        EventBus.getDefault().post(rxbus)
        finish()
    }

    override fun finish() {
        // While the fragment is in a non-zero view mode, any finish() call, including those from
        // the done button and postHomeRefreshEvent, only ends the selection and the activity stays
        // open.
        if (mCurrentFragment is NotebookFragment && (mCurrentFragment as NotebookFragment).viewMode != 0) {
            (mCurrentFragment as NotebookFragment).finishSelection()
            return
        }
        // A non-empty token that matches neither a dirty-info row nor a notebook record no longer
        // points to a notebook, so the selection is reset and home is told to refresh.
        if (!TextUtils.isEmpty(SessionHolder.sessionToken) &&
                // (no personal notebook row, no linked notebook row under this guid)
                getAccount().notebookHelper().getNotebookDirtyInfo(SessionHolder.sessionToken) == null &&
                getAccount().notebookHelper().getNotebookRecordByGuid(SessionHolder.sessionToken, false) == null) {
            // Cleared before postHomeRefreshEvent, whose own finish() call then finds the token
            // empty and does not re-enter this branch.
            SessionHolder.sessionToken = ""
            postHomeRefreshEvent()
        }
        super.finish()
        // 0 means no enter animation for the screen underneath; this one slides out downward.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        mCurrentFragment?.handleSyncEvent(context, intent)
        // Forwards the sync event to the current fragment, then reports it as not handled.
        return false
    }

    override fun onBackPressed() {
        var isBackErr = false
        if (mCurrentFragment is NotebookFragment) {
            if ((mCurrentFragment as NotebookFragment).fromNrSettings) {
                // A null list becomes -1, so both null and empty (0) block the back press in
                // picker mode.
                val size = ((mCurrentFragment as NotebookFragment).selectedNames as ArrayList<String>?)?.size ?: -1
                if (size <= 0) {
                    ToastUtils.show(
                        getString(R.string.nrs_choose_at_lease_one, getString(R.string.notebook)),
                        Toast.LENGTH_SHORT
                    )
                    isBackErr = true
                }
            }
        }
        if (!isBackErr)
            super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.notebook_toolbar_nrs_close -> {
                onBackPressed()
            }
            R.id.notebook_toolbar_nrs_done -> {
                if (mCurrentFragment is NotebookFragment) {
                    // For null or empty selections a long toast is shown and the screen stays
                    // open. Otherwise the names and the select-all flag are returned as RESULT_OK
                    // extras.
                    val selectedNames = (mCurrentFragment as NotebookFragment).selectedNames as ArrayList<String>?
                    val size = selectedNames?.size ?: 0
                    if (selectedNames == null || size <= 0) {
                        ToastUtils.show(
                            getString(R.string.nrs_choose_at_lease_one, getString(R.string.notebook)),
                            Toast.LENGTH_LONG
                        )
                    } else {
                        val intent = Intent()
                        intent.putStringArrayListExtra("extra_select_item", selectedNames)
                        intent.putExtra("extra_select_item_all", (mCurrentFragment as NotebookFragment).selectAllFlag)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            R.id.mNotebookClose -> {
                finish()
            }
            R.id.share_with_me -> {
                startActivity(Intent().apply {
                    setClass(this@NotebookActivity, SharedWithMeActivity::class.java)
                })
            }
            R.id.space -> {
                startActivity(Intent().apply {
                    setClass(this@NotebookActivity, WorkSpaceActivity::class.java)
                })
            }
            // Selecting all notes clears the stored selection, notifies home and closes.
            R.id.notebook_allnote_item -> {
                postHomeRefreshEvent()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.notebook_list_background))
        setContentView(R.layout.activity_notebook)
        val fragment = u_2.checkNotNull(
            NotebookFragment().apply {
                // Gives the fragment the current account in its arguments bundle.
                arguments = AccountUtils.accountManager().putAccountExtra(Bundle(), getAccount())
            }
        )
        // The fragment's pending intent carries the launch extras on to it; the graph flag is
        // forwarded under the key "ex2".
        val intent = FeatureFlags.getNotebookIntent(this)
        isFromGraph = getIntent().getBooleanExtra("extra_is_from_graph", false)
        isFromNrSettings = getIntent().getBooleanExtra("extra_from_nr_settings", false)
        val isSelectedAll = getIntent().getBooleanExtra("extra_select_item_all", false)
        intent.putExtra("ex2", isFromGraph)
        intent.putExtra("extra_from_nr_settings",isFromNrSettings)
        intent.putStringArrayListExtra("extra_select_item",
                getIntent().getStringArrayListExtra("extra_select_item"))
        intent.putExtra("extra_select_item_all", isSelectedAll)
        fragment.setPendingIntent(intent)
        addFragment(fragment)

        if (isFromNrSettings) {
            findViewById<LinearLayout>(R.id.notebook_toolbar_nrs).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.notebook_toolbar_normal).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.notebook_toolbar_nrs).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.notebook_toolbar_normal).visibility = View.VISIBLE
        }

        // Set listener
        findViewById<ImageView>(R.id.mNotebookClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.notebook_toolbar_nrs_close).setOnClickListener(this)
        findViewById<TextView>(R.id.notebook_toolbar_nrs_done).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.notebook_allnote_item).setOnClickListener(this)
        // Initial style of the all-notes row: bold when the mode's SessionHolder field is empty.
        updateAllNoteStyle(TextUtils.isEmpty(if (isFromGraph) SessionHolder.accountId else SessionHolder.sessionToken))
        // In graph mode the shared-with-me and workspace entries are hidden, and their click
        // listeners are never set.
        if (isFromGraph) {
            findViewById<LinearLayout>(R.id.share_with_me).visibility = View.GONE
            findViewById<CardView>(R.id.space).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.share_with_me).setOnClickListener(this)
            val configurationStore =
                ComponentResolver.getFromContext(
                    this,
                    AppComponent::class.java
                ).featureGate
            // The workspace card is shown only when the feature gate grants WORKSPACES for this
            // account.
            findViewById<CardView>(R.id.space).visibility = if (configurationStore.checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, account)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            findViewById<CardView>(R.id.space).setOnClickListener(this)
            
        }
        findViewById<AppBarLayout>(R.id.mAppBarLayout).visibility = if (isFromNrSettings) View.GONE else View.VISIBLE
        ViewModelProviders.of(this).get(NotebookViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: EvernoteFragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    @RxBusSubscribe
    @Keep
    fun rxBusEvent(bean: HomeRxBusBean) {
        // Only events without a notebook guid restyle the all-notes row, and this check reads the
        // account id in graph mode and the session token otherwise.
        if (TextUtils.isEmpty(bean.notebookGuid)) {
            updateAllNoteStyle(TextUtils.isEmpty(if (isFromGraph) SessionHolder.accountId else SessionHolder.sessionToken))
        }
    }

    companion object {
        @JvmStatic
        fun startNotebookActivity(context: Context, isFromGraph: Boolean) {
            // Nothing starts when ToastUtils2 reports a repeated click. Otherwise the activity
            // opens in normal mode with the picker flag set to false.
            if (!ToastUtils2.isRepeatedClick)
                context.startActivity(Intent().apply {
                    setClass(context, NotebookActivity::class.java);
                    putExtra("FRAGMENT_ID", 75)
                    putExtra("extra_is_from_graph", isFromGraph)
                    putExtra("extra_from_nr_settings", false)
                })
        }
    }
}
