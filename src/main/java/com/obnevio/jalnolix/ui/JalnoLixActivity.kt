/*
 * Hosts the graph screens. Each delivered intent, from onCreate or onNewIntent, starts a
 * NodeGraphSyncService sync and puts one fragment into R.id.graph_container, chosen by the "from"
 * extra and, for graph launches, by the graph type and two per-user preference flags. The
 * companion's start() launches graph screens behind a paywall check unless a test preference turns
 * that check off. The GraphAuthViewModel is created in onCreate and feeds two observers tied to
 * this activity's lifecycle.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.task.ui.fragment.DelegatingChangeObserver
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.long_image.DeviceInfoObserver
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLogger

class JalnoLixActivity : EvernoteFragmentActivity() {

    lateinit var mViewModel: GraphAuthViewModel

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProvider(this).get(GraphAuthViewModel::class.java)
        setContentView(R.layout.note_graph_activity)
        handleIntent(intent)
        mViewModel.authLiveData.observe(this, DeviceInfoObserver(this, 2))
        mViewModel.loadingLiveData.observe(this, DelegatingChangeObserver(this, 2))
    }

    private fun handleIntent(intent: Intent?) {
        // The sync starts before any fragment is chosen, even when the intent is null.
        NodeGraphSyncService.startSync()
        intent?.let {
            val fromWhere = it.getStringExtra("from")

            // Defaults to 1 when absent; only 2 skips the preference checks below.
            val graphType = it.getIntExtra("from_graph_type", 1)

            val ft = supportFragmentManager.beginTransaction()
            if (fromWhere == "from_note") {
                // Missing extras become empty strings, and NoteLinkedGraphFragment then declines
                // to render anything for an empty id.
                val noteId = it.getStringExtra("note_id") ?: ""
                val noteTitle = it.getStringExtra("note_title") ?: ""
                val noteRefGraphFragment = NoteLinkedGraphFragment()
                val bundle = Bundle()
                bundle.putString("note_id", noteId)
                bundle.putString("note_title", noteTitle)
                noteRefGraphFragment.arguments = bundle
                ft.replace(R.id.graph_container, noteRefGraphFragment)
            } else if (fromWhere == "from_graph") {
                val fragment = if (graphType == 2) {
                    GraphNodeFragment()
                } else {
                    // Both flag keys are prefixed with the current user id, so each account keeps
                    // its own state; a missing key reads as false.
                    val authFlag = WithoutAccountPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "${AccountUtils.accountManager().getAccount().getInfo()
                            .getUserId()}_graph_is_user_authorized_key",
                        false
                    )
                    val processFlag = WithoutAccountPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "${AccountUtils.accountManager().getAccount().getInfo()
                            .getUserId()}_graph_can_show_key",
                        false
                    )
                    // Example: authorized but not yet showable (true, false) lands on
                    // GraphProcessingFragment, while an unauthorized user goes to
                    // GraphAuthFragment whatever the second flag says.
                    if (authFlag && processFlag) {
                        GraphNodeFragment()
                    } else if (!authFlag) {
                        GraphAuthFragment()
                    } else {
                        GraphProcessingFragment.newInstance()
                    }
                }
                ft.replace(R.id.graph_container, fragment)
            } else {
                // An unknown or missing source only logs at level 5, and the transaction below is
                // still committed with no operations.
                if (AppLogger.isLoggable(5, null)) {
                    AppLogger.log(5, null, null, "JalnoLixActivityplease input from type!")
                }
            }
            // Allowing state loss lets a replace requested after state was saved, for example from
            // onNewIntent, go through instead of throwing; that change may then be lost on
            // restore.
            ft.commitAllowingStateLoss()
        }
    }

    companion object {

        /**
         * Read once when the companion is initialised, so later changes to the test preference are
         * not seen in this process.
         */
        private val offGraphPayWallCheck: Boolean =
            AppPrefs.TestPrefs.OFF_GRAPH_PAY_WALL_CHECK.value
        fun getOffGraphPayWallCheck(): Boolean {
            return offGraphPayWallCheck
        }

        @JvmStatic
        fun start(activity: Activity, fromType: Int, fragmentManager: FragmentManager) {
            // Maps 1 to "knowledge_atlas" and 2 to "bidi"; any other value passes an empty trigger
            // string.
            val triggerType = when (fromType) {
                1 -> "knowledge_atlas"
                2 -> "bidi"
                else -> {
                    ""
                }
            }

            // This condition short-circuits. With the test flag on, the paywall helper is never
            // called; otherwise the activity opens only when showSmartGraph returns false.
            if (getOffGraphPayWallCheck() || AiPayWallHelper.showSmartGraph(
                    activity,
                    fragmentManager,
                    fromType,
                    triggerType
                )
                .not()
            ) {
                val intent = Intent(activity, JalnoLixActivity::class.java)
                intent.putExtra("from", "from_graph")
                intent.putExtra("from_graph_type", fromType)
                activity.startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        // A second sync is started as the screen goes away.
        NodeGraphSyncService.startSync()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
