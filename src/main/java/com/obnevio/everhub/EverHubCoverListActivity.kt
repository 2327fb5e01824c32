/*
 * Lets the user pick one of a note's images as its cover, optionally crop it, and hand the choice
 * back to the caller. onCreate reads the note guid and preferred index from the intent and asks
 * the view model to load the note's image uris. Each emission of uriListData rebuilds the adapter
 * over the accumulated uris in a two-column grid. An item's crop action opens
 * EverHubNoteCropActivity through startForResult, and a successful crop swaps the selected cover
 * for the cropped file. Confirm returns the selected uri and index with RESULT_OK, and cancel just
 * finishes.
 */
package com.obnevio.everhub

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.yalantis.ucrop.UCrop
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.everhub.adapter.EverHubNoteCoverListAdapter
import com.obnevio.everhub.viewmodel.EverHubNotePublishViewModel
import app.helper.CommonUtils
import java.io.File

class EverHubCoverListActivity : BaseActivity() {

    companion object {
        const val DEFAULT_RESULT = 0

        /** The confirm button's click, as its own listener handles it. */
        @JvmStatic
        fun onConfirmClicked(activity: EverHubCoverListActivity, view: View?) = activity.onConfirmClicked(view)

        /** The crop screen's result, as the activity's own launcher handles it. */
        @JvmStatic
        fun onCropResult(activity: EverHubCoverListActivity, result: androidx.activity.result.ActivityResult) = activity.onCropResult(result)
    }

    /**
     * Scoped to this activity; its uriListData is the only source of the covers that
     * populateCovers shows.
     */
    private val viewModel by viewModels<EverHubNotePublishViewModel>()

    /**
     * Assigned in onCreate before loadNoteResource runs; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var noteGuid: String
    private var adapter: EverHubNoteCoverListAdapter? = null
    /**
     * Stays -1 until onCreate reads the intent, then is clamped to 0 in populateCovers when it
     * points past the list.
     */
    private var defaultIndex = -1
    /**
     * Appended to on every emission and never cleared, so items from earlier emissions stay ahead
     * of later ones.
     */
    private val uris = mutableListOf<Uri>()

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onCropResult(result) }

    /**
     * A cancelled crop, or one with no data, leaves the covers unchanged; the uri key is the one
     * EverHubNoteCropActivity sets on success.
     */
    private fun onCropResult(result: androidx.activity.result.ActivityResult) {
            val intent = result.data
            if (result.resultCode == RESULT_OK && intent != null) {
                val resultUri: Uri? = intent.getParcelableExtra("com.yalantis.ucrop.OutputUri")
                resultUri?.let {
                    adapter?.apply {
                        replaceSelectedCover(it)
                    }
                }
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_everhub_cover_list)
        viewModel.uriListData.observe(this, {
            populateCovers(it)
        })
        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            onConfirmClicked(it)
        }
        noteGuid = intent.getStringExtra("noteGuid") ?: ""
        defaultIndex = intent.getIntExtra("defaultIndex", 0)
        // Runs after the observer is attached and defaultIndex is read, because populateCovers
        // depends on defaultIndex.
        viewModel.loadNoteResource(this, noteGuid)
    }

    /**
     * With 3 uris and defaultIndex 5, the check 5 > 2 resets the index to 0 before the adapter
     * preselects it.
     */
    internal fun populateCovers(initlist: List<Uri>) {
        uris.addAll(initlist)
        val list = mutableListOf<Any>()
        list.addAll(uris)
        if (defaultIndex > uris.size - 1) {
            defaultIndex = 0
        }
        adapter = EverHubNoteCoverListAdapter(
            this, list, false, defaultIndex) { position ->
                    adapter?.apply {
                        list.getOrNull(position)?.let {
                            startCrop(it as Uri)
                        }
                    }
            }
        adapter?.apply {
            // Only dims the confirm button when nothing is selected; onConfirmClicked still
            // handles that case itself.
            selectionListener = { selectedIndex ->
                    findViewById<TextView>(R.id.confirmTv).alpha =
                        if (selectedIndex == RecyclerView.NO_POSITION) 0.5f else 1.0f
            }
        }

        // 设置RecyclerView
        val spacing = CommonUtils.dpToPx(this, 10f) // 调整间距
        findViewById<RecyclerView>(R.id.coverRv).addItemDecoration(
            EverHubNoteCoverListAdapter.GridSpacingItemDecoration(
                spacing,
                spacing
            )
        )
        // Two covers per row.
        findViewById<RecyclerView>(R.id.coverRv).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.coverRv).adapter = adapter
    }

    /**
     * With no selection, a toast is shown and the screen stays open; otherwise the uri and its
     * index go back to the caller.
     */
    private fun onConfirmClicked(it: View?) {
        val selectedCover = adapter?.getSelectedItem()
        if (selectedCover == null) {
            ToastUtils.show(
                getString(R.string.ever_hub_select_cover_image_tips),
                Toast.LENGTH_LONG
            )
            return
        }
        val intent = Intent()
            .putExtra("currentUri", selectedCover as Uri)
            .putExtra("currentIndex", adapter?.selectedIndex ?: 0)

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Each crop writes to a new cache file named with the current time, so repeated crops don't
     * share an output file.
     */
    private fun startCrop(uri: Uri) {
        UCrop.of(
            uri,
            Uri.fromFile(
                File(
                    Evernote.getAppContext().cacheDir,
                    "crop_" + System.currentTimeMillis() + ".jpg"
                )
            )
        ).apply {
            // A ratio of 375 to 260, about 1.44 times as wide as it is tall.
            withAspectRatio(375f, 260f)
        }.apply {
            withOptions(UCrop.Options().apply {
                setCompressionFormat(Bitmap.CompressFormat.JPEG)
                setCompressionQuality(90)
            })
        }.getIntent(this).apply {
            // The intent keeps UCrop's extras but is redirected to EverHubNoteCropActivity, which
            // reads the same keys.
            setClass(this@EverHubCoverListActivity, EverHubNoteCropActivity::class.java)
            startForResult.launch(this)
        }
    }
}
