/*
 * Shows one library material passed in the launching intent's EXTRA_MATERIAL_INFO extra: a preview
 * image or file icon, an editable name, size, creation date, and a duration row for audio and
 * video extensions. Renaming runs through the name field's focus changes. Gaining focus records
 * the material id in LibraryUtils' current material. Losing focus calls renameMaterial, which
 * marks the material as an update, hands it to RalveRixSubscriber on an io thread and starts
 * LibrarySyncService. Both the preview and renaming ask for the storage permission, and
 * renameAfterPermission decides which one onRequestPermissionsResult resumes after a grant.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import imaging.BitmapUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.http.LibrarySyncService
import flags.StateFlags as ValueConverter
import com.evernote.ui.helper.DisplayUtils.dpToPx
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.ad.hideSoftInput
import logging3.Timber as AppLogger
import app.library.ui.LibraryUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class MaterialDetailFragment : EvernoteFragment(), AnkoLogger {

    /**
     * Read once in onCreate; renameMaterial changes this same object's fields, so later reads see
     * the new name and timestamps.
     */
    private var material: Material? = null
    private var nameEdit: EditText? = null
    private var detailImage: ImageView? = null
    /**
     * Built in onCreate from the localized pattern with year and the default locale, so
     * onCreateView can use it for the creation date.
     */
    private var dateFormat: SimpleDateFormat? = null

    // Whether a granted storage permission resumes renaming instead of loading the preview
    private var renameAfterPermission = false

    override fun getToolbarTitle(): String {
        return getString(R.string.library_detail_info)
    }

    override fun getFragmentName(): String {
        return gaName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Tracker.trackEvent("Library", "material_details", "show_details", null)
        // The material must arrive as a Serializable extra under the key EXTRA_MATERIAL_INFO.
        material = getEffectiveIntent()?.getSerializableExtra("EXTRA_MATERIAL_INFO") as Material

        dateFormat = SimpleDateFormat(getString(R.string.library_date_format_with_year), Locale.getDefault())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.library_material_detail, container, false)

        setupToolbar(rootView.findViewById(R.id.toolbar))

        detailImage = rootView.findViewById(R.id.detail_img)

        // A grant from this request should load the preview, so the flag is cleared; the preview
        // is still attempted right away without waiting for the result.
        if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
            renameAfterPermission = false
            PermissionHelper.getInstance().requestPermission(Permission.STORAGE, mActivity)
        }
        loadPreviewImage()

        nameEdit = rootView.findViewById(R.id.detail_file_name)
        nameEdit?.setText(material?.fullName)
        // While editing, the field shows name; after editing, it shows fullName again, whether or
        // not the rename went through.
        nameEdit?.setOnFocusChangeListener { _, hasFocus ->
            info { "edit text hasFocus = $hasFocus" }
            if (!hasFocus) {
                renameMaterial()
                nameEdit?.setText(material?.fullName)
            } else {
                // Replaces the shared current material with a fresh one that carries only this
                // materialId; onPause later copies the typed text into its name.
                LibraryUtils.setCurrentMaterial(Material())
                LibraryUtils.getCurrentMaterial()?.materialId = material?.materialId
                Tracker.trackEvent("Library", "material_details", "change_filename", null)
                nameEdit?.setText(material?.name)
            }
        }

        val sizeText = rootView.findViewById<TextView>(R.id.detail_file_size)
        // A missing size is formatted as 0.
        sizeText.text = LibraryUtils.formatFileSize(context, material?.resourceSize ?: 0)

        val dateText = rootView.findViewById<TextView>(R.id.detail_date_created)
        dateText.text = dateFormat?.format(material?.createTime)

        // Touching outside the name field hides the keyboard and ends editing
        rootView.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // A touch on or beyond any edge of the field counts as outside; for example, with
                // left 16 and right 300, a touch at x 10 hides the keyboard and clears focus,
                // which triggers the rename.
                if (motionEvent.x <= (nameEdit?.left ?: 0)
                        || motionEvent.x >= (nameEdit?.right ?: 0)
                        || motionEvent.y <= (nameEdit?.top ?: 0)
                        || motionEvent.y >= (nameEdit?.bottom ?: 0)) {
                    mActivity.hideSoftInput()
                    nameEdit?.clearFocus()
                }
            }

            // Returning false leaves the event unconsumed.
            false
        }

        val durationText = rootView.findViewById<TextView>(R.id.detail_duration)
        val durationTips = rootView.findViewById<TextView>(R.id.detail_duration_tips)

        // The duration row is shown only when the extension matches, ignoring case, the name of an
        // AudioType or VideoType constant; otherwise the views keep their layout visibility.
        val duration = material?.audioLength ?: 0L
        val extensionName = material?.extension ?: ""
        if (com.obnevio.library.types.MimeTypeUtils.AudioType.values().any {
                    extensionName.equals(it.name, true) } ||
                app.library.ui.VideoType.values().any {
                    extensionName.equals(it.name, true) } ) {
            durationText.text = LibraryUtils.formatDuration(duration)
            durationText.visibility = View.VISIBLE
            durationTips.visibility = View.VISIBLE
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Saves the typed text into the current material, including text that was never confirmed
        // by a rename.
        LibraryUtils.getCurrentMaterial()?.name = nameEdit?.text?.toString()
    }


    override fun onResume() {
        super.onResume()
        Tracker.trackPageView("material_details")
    }

    private fun renameMaterial() {

        // Without the permission, the flag makes a later grant resume renaming; the field's text
        // is then read again at that time.
        if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
            renameAfterPermission = true
            PermissionHelper.getInstance().requestPermission(Permission.STORAGE, mActivity)
            return
        }

        try {
            val oldName = (material ?: return).name
            val newName: String = nameEdit?.text.toString()
            info { "oldName = $oldName, newName = $newName" }

            // Empty input puts the old name back in the field and changes nothing else.
            if (newName.isEmpty()) {
                nameEdit?.setText(oldName)
                return
            }
            // An unchanged name sends no update and starts no sync.
            if (newName == oldName) {
                return
            }

            val updateMaterial = material
            if (updateMaterial != null) {
                // Marks the material for upload: both update times get the same millisecond value,
                // the active and dirty flags come from toFlag(1), and status is set to the UPDATE
                // operation id.
                updateMaterial.name = newName
                updateMaterial.updateTime = System.currentTimeMillis()
                updateMaterial.clientUpdateTime = updateMaterial.updateTime
                updateMaterial.active = ValueConverter.toFlag(1)
                updateMaterial.dirty = ValueConverter.toFlag(1)
                updateMaterial.hasDirtyFile = true
                updateMaterial.status = Operation.UPDATE.id
                info { "update material = $updateMaterial" }

                LibraryUtils.setSelectionMode(true)
                // The subscriber runs on an io thread with no result handlers, and the sync starts
                // at once without waiting for it to finish.
                Observable.create(RalveRixSubscriber(updateMaterial, 1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe()

                info { "start sync from detail fragment" }
                LibrarySyncService.startSync()
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun getDialogId(): Int {
        return 6525
    }

    private fun loadPreviewImage() {
        val extensionName = material?.extension!!
        // Image and video extensions get a Glide preview, and everything else gets a static icon
        // for its extension.
        if (com.obnevio.library.types.MimeTypeUtils.ImageType.values().any {
            extensionName.equals(it.name, true)
        } || app.library.ui.VideoType.values().any {
            extensionName.equals(it.name, true)
        }) {
            val displayMetrics =  resources.displayMetrics ?: return
            material?.let { it ->
                val imageView = detailImage!!
                val pathInfo = it.getPathInfo()
                var loadBody: Any? = null
                // A file path is preferred, and the uri is used only when the path is null;
                // without path info, loadBody stays null and Glide shows the error icon.
                if (pathInfo != null) {
                    val path = pathInfo.path
                    val file = if (path != null) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "getGlideLoadBody by file=$path")
                        }
                        File(path)
                    } else {
                        null
                    }
                    loadBody = if (file == null && pathInfo.uri != null) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "getGlideLoadBody by uri=${pathInfo.uri}")
                        }
                        Uri.parse(pathInfo.uri ?: "")
                    } else {
                        file
                    }
                }
                Glide.with(imageView)
                        .load(loadBody)
                        .error(LibraryUtils.getFileIconRes(material?.extension ?: ""))
                        .apply(RequestOptions().override(displayMetrics.widthPixels, dpToPx(context, 188.0f))
                                // 拉伸至填满 ImageView，实际显示比例会遵循展示文件原始比例
                                .transform(CenterCrop()))
                        .into(detailImage!!)
            }
        } else {
            val iconResId = LibraryUtils.getFileIconRes(material?.extension!!)
            // Only a positive resource id is decoded and set.
            if (iconResId > 0) {
                detailImage?.setImageBitmap(context?.let { BitmapUtils.getBitmap(it, iconResId) })
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage result matters here; a grant resumes whichever action set
        // renameAfterPermission last.
        when (PermissionHelper.getInstance().getResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionHelper.PermissionResult.GRANTED -> {
                if (renameAfterPermission) {
                    renameMaterial()
                } else {
                    loadPreviewImage()
                }
            }
            // EXPLAIN and DENIED open the same explanation activity with different explanation
            // types.
            PermissionHelper.PermissionResult.EXPLAIN ->
                PermissionExplanationActivity.startFromSupportFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            PermissionHelper.PermissionResult.DENIED ->
                PermissionExplanationActivity.startFromSupportFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
            else -> { }
        }
    }

    companion object {

        /**
         * Simple class name, returned by getFragmentName.
         */
        private val gaName = MaterialDetailFragment::class.java.simpleName

        /**
         * Lets callers set pendingIntent on an instance before it is shown.
         */
        fun MaterialDetailFragment.setFragmentIntent(intent: Intent) {
            pendingIntent = intent
        }
    }
}
