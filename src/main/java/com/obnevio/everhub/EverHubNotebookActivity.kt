/*
 * Shows either notebooks or clip notes, chosen by the "type" extra: 0 means notebooks and any
 * other value means clip notes. One EverHubNotebookViewModel scoped to the activity supplies three
 * LiveData streams, each observed through a small dispatcher object. A change in loading reaches
 * refreshNotebookList through ObserverDispatcher type 0, which reloads the list that matches type.
 * The companion functions let those helpers reach the private fragments and the view model.
 * Fragments are cached in fields, so switching between screens reuses the same instances. Back
 * posts a publish-cancel event on RxBus after the activity handles it.
 */
package com.obnevio.everhub

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.obnevio.R
import com.obnevio.ai.talk.vm.TalkObserver
import com.obnevio.base.BaseActivity
import com.obnevio.everhub.bean.EverHubNotebook
import com.obnevio.everhub.bean.EverHubPublishCancelEvent
import com.obnevio.everhub.fragment.EverHubClipNoteFragment
import com.obnevio.everhub.fragment.EverHubNoteFragment
import com.obnevio.everhub.fragment.EverHubNotebookFragment
import com.obnevio.everhub.viewmodel.EverHubNotebookViewModel
import com.obnevio.utils.ActivityUtils
import com.obnevio.rxbus.RxBus

class EverHubNotebookActivity : BaseActivity() {
    private lateinit var notebookViewModel: EverHubNotebookViewModel

    private var notebookFragment: EverHubNotebookFragment? = null
    private var noteFragment: EverHubNoteFragment? = null
    private var clipNoteFragment: EverHubClipNoteFragment? = null

    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_everhub_notebook)
        ActivityUtils.initActivity(this)
        // The default is 0, so a launch without the extra shows notebooks.
        type = intent.getIntExtra("type", 0)
        if (type == 0) {
            // The fragment is stored in its field, so showNotebookFragment later reuses this same
            // instance.
            addFragment(notebookFragment ?: EverHubNotebookFragment().also { notebookFragment = it })
        } else {
            addFragment(clipNoteFragment ?: EverHubClipNoteFragment().also { clipNoteFragment = it })
        }
        notebookViewModel = ViewModelProvider(this).get(EverHubNotebookViewModel::class.java)
        // The view model is created after the first fragment is added. loadNotebooks and
        // loadClipNotes depend on it, so the observers below are registered only once it exists.
        notebookViewModel.observeSyncEvents()
        // Dispatcher type 0 routes each change to refreshNotebookList. That function reloads based
        // on type, whatever value the LiveData carries.
        notebookViewModel.loading.observe(this, ObserverDispatcher(this, 0))
        notebookViewModel.selectedNotebook.observe(this, TalkObserver(this, 1))
        notebookViewModel.refreshing.observe(this, com.obnevio.ai.preview.fragment.ObserverDispatcher(this, 1))
    }

    override fun finish() {
        super.finish()
        // The override runs after super.finish so that the fade animations apply to this close.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // EverHubPublishSuccessPageActivity subscribes to this event and finishes when it arrives.
        RxBus.getDefault().post(EverHubPublishCancelEvent())
    }

    companion object {
        fun refreshNotebookList(activity: EverHubNotebookActivity, notebookList: Boolean?) {
            // Type 0 reloads notebooks. Any other type reloads clip notes, matching the fragment
            // chosen in onCreate.
            if (activity.type == 0) {
                activity.notebookViewModel.loadNotebooks()
            } else {
                activity.notebookViewModel.loadClipNotes()
            }
        }

        fun showNoteFragment(activity: EverHubNotebookActivity, notebook: EverHubNotebook) {
            val notebookGuid = notebook.notebookGuid
            var noteFragment = activity.noteFragment
            // On first use the note fragment gets the notebook GUID through its arguments. Later
            // calls reuse it and call loadNotes with the new GUID instead.
            if (noteFragment == null) {
                noteFragment = EverHubNoteFragment().apply {
                    arguments = Bundle().apply {
                        putString("notebookGuid", notebookGuid)
                    }
                }
                activity.noteFragment = noteFragment
            } else {
                noteFragment.loadNotes(notebookGuid)
            }
            activity.addFragment(noteFragment)
        }

        fun showNotebookFragment(activity: EverHubNotebookActivity, showAnim: Boolean) {
            // This reuses the cached notebook fragment and creates one only when none exists yet.
            activity.addFragment(activity.notebookFragment ?: EverHubNotebookFragment().also { activity.notebookFragment = it })
        }
    }
}
