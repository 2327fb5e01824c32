/*
 * Hosts the note publish flow for one note by switching between an edit fragment and a preview
 * fragment in the same container. start passes in the note GUID and the sync flag. onCreate closes
 * the activity when the GUID is missing. After that, the view model's loadingData LiveData
 * controls which fragment is shown: true shows the preview, titled from the editor's title field,
 * and false shows the editor again. Each fragment is created only once and then reused. The
 * previewing flag lets back go from the preview to the editor, or from the editor to the editor's
 * exit confirmation.
 */
package com.obnevio.everhub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.activity.viewModels
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.everhub.fragment.EverHubNoteEditFragment
import com.obnevio.everhub.fragment.EverHubNotePreviewFragment
import com.obnevio.everhub.viewmodel.EverHubNotePublishViewModel

class EverHubNotePublishActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context, noteGuid: String, syncNote: Boolean) {
            val intent = Intent(context, EverHubNotePublishActivity::class.java)
                .putExtra("noteGuid", noteGuid)
                .putExtra("syncNote", syncNote)
            context.startActivity(intent)
        }

        /** The publish page's switch: true shows the preview, false the editor, as the loadingData observer does. */
        @JvmStatic
        fun onPreviewSwitch(activity: EverHubNotePublishActivity, publishing: Boolean?) =
            activity.onPreviewSwitch(publishing == true)
    }

    /**
     * The view model is scoped to this activity, so it keeps its state across configuration
     * changes.
     */
    private val viewModel: EverHubNotePublishViewModel by viewModels()

    /**
     * This is set in onCreate. It is an empty string when the extra is absent.
     */
    private lateinit var noteGuid: String
    private var syncNote = false

    private var editFragment: EverHubNoteEditFragment? = null
    private var previewFragment: EverHubNotePreviewFragment? = null

    /**
     * This tracks whether the preview is currently shown. onBackPressed reads it to decide what
     * back does.
     */
    private var previewing = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_everhub_note_publish)
        // A missing extra becomes an empty string, which the next check rejects.
        noteGuid = intent.getStringExtra("noteGuid") ?: ""
        syncNote = intent.getBooleanExtra("syncNote", false)
        if (noteGuid.isEmpty()) {
            finish()
            // Returning here skips adding any fragment and observing the view model, since no note
            // can be loaded without a GUID.
            return
        }
        showEditFragment()
        viewModel.loadingData.observe(this) { publishing -> onPreviewSwitch(publishing) }
    }

    private fun onPreviewSwitch(publishing: Boolean) {
        if (publishing) {
            previewing = true
            // The title is read from the editor's EditText. It falls back to an empty string when
            // the editor or its view does not exist yet.
            val title = editFragment?.let { it.view?.findViewById<EditText>(R.id.titleEt)?.text?.toString() } ?: ""
            var preview = previewFragment
            // On first use the preview gets the GUID and title through its arguments. Later it is
            // reused, and only the title is updated and reloaded.
            if (preview == null) {
                preview = EverHubNotePreviewFragment().apply {
                    arguments = Bundle().apply {
                        putString("noteGuid", noteGuid)
                        putString("title", title)
                    }
                }
                previewFragment = preview
            } else {
                preview.setTitleAndReload(title)
            }
            addFragment(preview)
        } else {
            showEditFragment()
        }
    }

    private fun showEditFragment() {
        previewing = false
        // The new editor is stored in editFragment inside the also block, so later calls reuse the
        // same instance and its input.
        val edit = editFragment ?: EverHubNoteEditFragment().apply {
            arguments = Bundle().apply {
                putString("noteGuid", noteGuid)
                putBoolean("syncNote", syncNote)
            }.also { editFragment = this }
        }
        addFragment(edit)
    }

    /**
     * super is not called here, so back never closes the activity directly. From the preview it
     * returns to the editor, and from the editor it asks the editor's exit dialog.
     */
    override fun onBackPressed() {
        if (previewing) {
            showEditFragment()
        } else {
            editFragment?.showExitConfirmDialog()
        }
    }
}
