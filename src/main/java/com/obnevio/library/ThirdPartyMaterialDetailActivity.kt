/*
 * Shows a third-party material that arrives as JSON in the intent. The image is sized to the
 * screen width and scaled by the material's aspect ratio, and its thumbnail is loaded. The view
 * model loads the full detail by id, and observers handle the detail and any errors. The activity
 * runs in a create-note mode when EXTRA_TEXT equals the create-note action. In that mode it hides
 * the save-to-library button and returns the note intent as its result; otherwise it starts the
 * note screen itself. Analytics events record which entry path was used.
 */
package com.obnevio.library

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import broadcast.BroadcastActions
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteAloneActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils as DisplayHelper
import com.evernote.ui.long_image.CouponCoverObserver
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.coupon.controller.SwitchingObserver
import com.obnevio.databinding.LibraryThirdPartyDetailBinding
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialImage
import com.obnevio.library.viewmodel.LibraryDetailViewModel
import app.helper.CommonUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners as RoundedCornersTransformation
import java.io.File

class ThirdPartyMaterialDetailActivity : EvernoteFragmentActivity() {

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * This flag chooses which button is shown, the tracking labels, and whether createNoteWithFile
     * returns a result or starts an activity.
     */
    private var fromCreateNote = false

    private val gaName = "ThirdPartyMaterialDetailActivity"
    override fun getGAName(): String = gaName

    internal val viewModel: LibraryDetailViewModel by viewModel()

    /**
     * inject returns a lazy holder, so Gson is resolved only on the first .value access.
     */
    private val gson = inject<Gson>()
    /**
     * This is set only in onCreate from the intent. It stays null when the extra is missing, which
     * ends the activity.
     */
    var material: ThirdPartyMaterial? = null
        private set

    /**
     * The width is the screen width minus 24dp. It is computed once, on first use after the layout
     * is set in onCreate.
     */
    private val width = lazy {
        DisplayHelper.getScreenWidth() - CommonUtils.dpToPx(rootView.context, 24f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<LibraryThirdPartyDetailBinding>(
            this,
            R.layout.library_third_party_detail
        )
        binding.lifecycleOwner = this
        val source = intent.getStringExtra(Intent.EXTRA_TEXT)
        // With the literal on the left, a missing source compares as false.
        fromCreateNote = "com.obnevio.action.CREATE_NEW_NOTE" == source
        if (intent.hasExtra("THIRD_PARTY_MATERIAL")) {
            val json = intent.getStringExtra("THIRD_PARTY_MATERIAL")
            // The material's content field holds a second JSON document. It is parsed into the
            // image data that supplies the aspect ratio below.
            material = gson.value.fromJson(json, ThirdPartyMaterial::class.java)
                .also { third ->
                    third.materialImage =
                        gson.value.fromJson(third.content, ThirdPartyMaterialImage::class.java)
                }
        }
        // Without the extra, material is still null here. finish plus return skip the rest of
        // setup, which relies on material!!.
        if (material == null) {
            ToastUtils.show(R.string.library_error_not_exist)
            finish()
            return
        }
        viewModel.loadDetail(material!!.id)
        // In create-note mode the library button is hidden; otherwise the note button is
        // relabelled to create a note.
        if (fromCreateNote) {
            binding.saveToLibrary.visibility = View.GONE
        } else {
            binding.saveToNote.text = getString(R.string.library_create_note)
        }
        binding.saveToNote.setOnClickListener(DownloadMaterialClickListener(lifecycleScope, this))
        binding.saveToLibrary.setOnClickListener(ShareMaterialClickListener(lifecycleScope, this))
        binding.tvProtocol.setOnClickListener(ImageLicenseClickListener(lifecycleScope, this))
        binding.tvComplete.setOnClickListener(CloseActivityClickListener(lifecycleScope, this))
        // The height is the width times the ratio. For example, a 1000px width with a ratio of
        // 0.75 gives 750px. A missing image or ratio gives a square.
        val ratio = material?.materialImage?.aspectRatio ?: 1f
        val params = binding.ivMaterial.layoutParams
        params.width = width.value.toInt()
        params.height = (width.value * ratio).toInt()
        binding.ivMaterial.layoutParams = params
        // A 4dp radius is applied to all four corners of the thumbnail.
        val radius = CommonUtils.dpToPx(rootView.context, 4f).toFloat()
        Glide.with(binding.ivMaterial)
            .load(material?.thumbnailUrl)
            .transform(RoundedCornersTransformation(radius, radius, radius, radius))
            .placeholder(R.drawable.vd_album_default)
            .into(binding.ivMaterial)
        // Both observers are tied to this activity as lifecycle owner.
        viewModel.detail.observe(
            this,
            SwitchingObserver(binding, this, 1)
        )
        viewModel.error.observe(
            this,
            CouponCoverObserver(
                this,
                8
            )
        )
        // The label names the entry path. Create-note launches split on whether SOURCE equals
        // BroadcastActions.targetY, and every other launch is tagged as coming from the library.
        if (fromCreateNote) {
            val s = intent.getStringExtra("SOURCE")
            if (BroadcastActions.targetY == s) {
                Tracker.trackEvent(
                    "Library",
                    "show_image_preivew",
                    "from_peltelio",
                    null,
                    mapOf(Pair("image_id", material!!.id))
                )
            } else {
                Tracker.trackEvent(
                    "Library",
                    "show_image_preivew",
                    "from_uno",
                    null,
                    mapOf(Pair("image_id", material!!.id))
                )
            }
        } else {
            Tracker.trackEvent(
                "Library",
                "show_image_preivew",
                "from_library",
                null,
                mapOf(Pair("image_id", material!!.id))
            )
        }
    }

    /**
     * Logs which button was used, then builds a note intent carrying the file. In create-note mode
     * the intent goes back as this activity's result; otherwise it is started.
     */
    fun createNoteWithFile(file: File) {
        if (fromCreateNote) {
            Tracker.trackEvent(
                "Library",
                "click_apply_to_note",
                "preview_window",
                null,
                mapOf(Pair("image_id", material?.id))
            )
        } else {
            Tracker.trackEvent(
                "Library",
                "click_create_note",
                "preview_window",
                null,
                mapOf(Pair("image_id", material?.id))
            )
        }
        // An explicit component, so only NewNoteAloneActivity in the "com.obnevio" package can
        // receive this intent.
        val share = Intent("com.obnevio.action.CREATE_NEW_NOTE").apply {
            // Only launches from the library set SOURCE to targetY, the same key and value that
            // onCreate checks.
            if (!fromCreateNote) {
                putExtra("SOURCE", BroadcastActions.targetY)
            }
            setComponent(
                ComponentName(
                    "com.obnevio",
                    NewNoteAloneActivity::class.java.name
                )
            )
            val uri = Uri.fromFile(file)
            // The file is sent as a one-element list under EXTRA_STREAM.
            val uris = arrayListOf(uri)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the receiving activity open the attached URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // In create-note mode the intent goes back to the caller with RESULT_OK and this screen
        // closes; otherwise a new note screen is started.
        if (fromCreateNote) {
            setResult(Activity.RESULT_OK, share)
            finish()
        } else {
            startActivity(share)
        }
    }

    companion object {
        const val NO_FLAG = 0
    }

}
