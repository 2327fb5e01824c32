/*
 * Shows a preview of one library material that the hosting intent passes as a serialized extra.
 * Once the views are bound, checkStoragePermission sets the title, requests storage access and
 * calls loadPreview, which picks a widget and a loader from the file extension. The toolbar menu
 * opens details, creates a note from the local file, exports, or deletes after a confirmation
 * dialog. Deleting writes the changed material on the io scheduler, calls MaterialSync and sets
 * the LibraryUtils selection flag. On resume, when that flag is set, the material is reloaded by
 * id, and the activity finishes if the reload finds nothing.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.android.permission.sharing.SharingUriResolver
import com.evernote.asynctask.createObservable
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.c2t.C2tExporter
import com.obnevio.c2t.C2tUtils
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import android.content.DialogInterface
import com.obnevio.library.bean.PathInfo
import com.obnevio.library.http.MaterialSync
import app.component.ComponentResolver
import filetype.FileTypeUtils
import flags.StateFlags
import imaging.BitmapUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger
import app.library.ui.LibraryUtils
import org.jetbrains.anko.AnkoLogger
import com.obnevio.library.types.SyncState
import java.io.File

class MaterialPreviewFragment : EvernoteFragment(), AnkoLogger {

    companion object {

        const val DEFAULT_CODE = 0

        /** The delete confirmation's OK (FragmentDialogClickListener kind 0): the material is deleted here and synced. */
        @JvmStatic
        fun deleteMaterial(fragment: MaterialPreviewFragment, selected: Material, dialog: DialogInterface, which: Int) {
            // The dialog is dismissed first; then fragment.material is changed in place, so the io
            // write below stores the new flag values and updateTime in epoch milliseconds.
            dialog.dismiss()
            fragment.material?.active = StateFlags.toFlag(0)
            fragment.material?.dirty = StateFlags.toFlag(1)
            fragment.material?.updateTime = System.currentTimeMillis()
            // This requires fragment.material to be non-null because of the !!; the write runs
            // with mode 1 on the io scheduler, and the empty subscriber ignores its result.
            createObservable(RalveRixSubscriber(fragment.material!!, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { }
            // This sets the flag that onResume reads, so the next resume reloads this material by
            // id and finishes the activity if the reload finds no row.
            LibraryUtils.setSelectionMode(true)
            MaterialSync.deleteMaterial(selected, MaterialPreviewCallback(fragment))
        }
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        if (menu == null) {
            return
        }
        // Download is always disabled. The export item is shown only when C2tUtils allows it, and
        // enabled only for a non-null material whose syncState equals SyncState.SUCCESS and whose
        // extension is neither unsupported nor restricted; a null extension is checked as an empty
        // string.
        StatusBarUtils.getMenuItems(menu)
            .forEach {
                if (it.itemId == R.id.download) {
                    it.isEnabled = false
                } else if (it.itemId == R.id.export_material_to_et) {
                    it.isVisible = C2tUtils.canShowC2t()
                    if (it.isVisible) {
                        val material = material
                        it.isEnabled = C2tUtils.canShowC2t() &&
                                material != null &&
                                material.syncState == SyncState.SUCCESS.id &&
                                !(FileTypeUtils.isUnsupportedExtension(material.extension ?: "") || FileTypeUtils.isRestrictedExtension(
                                    material.extension ?: ""
                                ))
                    }
                }
            }
    }

    /**
     * This is set from the intent in onCreate and replaced by the reloaded copy in onResume. It is
     * read by the menu, by loadPreview, by the companion's deleteMaterial and by
     * VideoPlayClickListener.
     */
    internal var material: Material? = null
    /**
     * Glide loads into this view for GIF, BMP and video thumbnails.
     */
    private var previewImage: ImageView? = null
    private var previewVideoPlay: ImageView? = null
    /**
     * This view shows local files of ImageType extensions and the placeholder icon for other
     * types.
     */
    private var previewCommonImage: SubsamplingScaleImageView? = null
    private val GA_NAME = "MaterialPreviewFragment"

    override fun getDialogId(): Int {
        return 6525
    }

    override fun getFragmentName(): String {
        return GA_NAME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent or the extra is missing, the cast of null to the non-null Material type
        // throws, so the host must always supply EXTRA_MATERIAL_INFO.
        material = getEffectiveIntent()?.getSerializableExtra("EXTRA_MATERIAL_INFO") as Material
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, viewGroup, savedInstanceState)
        val rootView = inflater.inflate(R.layout.library_material_preview, viewGroup, false)
        setupToolbar(rootView.findViewById(R.id.toolbar))
        previewCommonImage = rootView.findViewById(R.id.preview_common_img)
        previewImage = rootView.findViewById(R.id.preview_img)
        previewVideoPlay = rootView.findViewById(R.id.preview_video_play)
        // The listener gets the fragment's lifecycleScope, so a launched play is cancelled when
        // the fragment is destroyed.
        previewVideoPlay?.setOnClickListener(VideoPlayClickListener(lifecycleScope, this))
        // This must run after the findViewById calls, because loadPreview writes to the views
        // bound above.
        checkStoragePermission()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId

        return when (itemId) {
            R.id.detail_info -> {
                material?.let {
                    val intent = Intent()
                    intent.putExtra("EXTRA_MATERIAL_INFO", it)
                    intent.setClass(Evernote.getAppContext(), MaterialDetailActivity::class.java)
                    startActivity(intent)
                }
                Tracker.trackEvent("Library", "material_details", "", null)
                true
            }
            R.id.create_note -> {
                // Only an explicit false blocks this. A null material makes the test null, so a
                // note is still created, with an empty path.
                if (material?.hasLocalFile == false) {
                    Toast.makeText(context, R.string.library_tips_please_dowload, Toast.LENGTH_SHORT).show()
                } else {
                    val noteIntent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                    // The file goes in as a one-entry EXTRA_STREAM list. The read-grant flag lets
                    // the receiving screen open the file: URI, and NEW_TASK is set on the launch.
                    val list = mutableListOf<Uri>().apply {
                        add(Uri.fromFile(File(material?.getPathInfo()?.path ?: "")))
                    }
                    noteIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(list))
                    noteIntent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                    noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    noteIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    mActivity.startActivity(noteIntent)
                }
                true
            }
            R.id.download -> {
                // This only records the event; onPrepareToolbarMenu keeps the item disabled.
                Tracker.trackEvent("Library", "more_options", "download_material", null)
                true
            }
            R.id.export_material_to_et -> {
                C2tUtils.trackEvent("material_menu", "click_export_material")
                // The material id is passed as is and may be null.
                C2tExporter.startExport(mActivity, 3, material?.materialId)
                true
            }
            R.id.delete -> {
                // Without a material no dialog is shown, but the delete event below is still
                // tracked.
                material?.let {
                    ENAlertDialogBuilder(context)
                        .setTitle(R.string.library_delete_title)
                        .setMessage(R.string.library_delete_message)
                        .setPositiveButton(R.string.confirm) { dialog, which ->
                            deleteMaterial(this, it, dialog, which)
                        }.setNegativeButton(R.string.cancel, MaterialPreviewDismissListener.INSTANCE)
                        .setOnCancelListener(MaterialPreviewCancelListener.INSTANCE)
                        .create()
                        .show()
                }
                Tracker.trackEvent("Library", "more_options", "delete_material", null)
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // GRANTED reloads the preview. EXPLAIN and DENIED open the explanation screen with
        // different types, and any other result is ignored.
        val result = PermissionHelper.getInstance()
            .handleResult(Permission.STORAGE, permissions, grantResults)
        when (result) {
            PermissionHelper.PermissionResult.GRANTED -> loadPreview()
            PermissionHelper.PermissionResult.EXPLAIN -> PermissionExplanationActivity.startFromSupportFragment(
                this,
                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
            )
            PermissionHelper.PermissionResult.DENIED -> PermissionExplanationActivity.startFromSupportFragment(
                this,
                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
            )
            else -> {}
        }
    }

    override fun onResume() {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "onResume shouldRefreshData = " + LibraryUtils.isSelectionMode() + ", this = " + this)
        }
        super.onResume()
        // This sets an early title; checkStoragePermission later sets it again from this
        // fragment's own material.
        LibraryUtils.getCurrentMaterial()?.let {
            mActivity.title = it.name
        }
        if (LibraryUtils.isSelectionMode()) {
            material?.materialId?.let {
                // The material is reloaded by id through PresenterSubscriber mode 2 on io, with
                // the result delivered on the main thread. Only the first list element is kept,
                // and an empty list finishes the activity.
                Observable.create<ArrayList<Material>>(PresenterSubscriber(it, 2) as ObservableOnSubscribe<ArrayList<Material>>)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        material = it.firstOrNull()
                        if (material == null) {
                            finishActivity()
                        } else {
                            checkStoragePermission()
                        }
                    }
            }
        }
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.material_preview_menu
    }

    private fun checkStoragePermission() {
        // The cast throws if the host is not an EvernoteFragmentActivity.
        val mActivity: EvernoteFragmentActivity = this.mActivity as EvernoteFragmentActivity
        mActivity.setTitle(material?.name)

        // The preview loads at once, without waiting for the request. On a grant,
        // onRequestPermissionsResult loads it a second time.
        if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionHelper.getInstance().requestPermission(Permission.STORAGE, mActivity)
        }
        loadPreview()
    }

    private fun loadPreview() {
        // A null extension becomes "", which matches no type test, so it goes to the placeholder
        // branch.
        val extension = material?.extension ?: ""
        // This holds a Glide request only in the GIF, BMP and video branches. The image and
        // placeholder branches draw directly and yield null, so nothing is loaded into
        // previewImage for them.
        val glide = when {
            extension.equals("GIF", true) -> {
                previewCommonImage?.visibility = View.GONE
                previewImage?.visibility = View.VISIBLE
                material
                    ?.let {
                        Glide.with(this.mActivity).load(getGlideLoadBody(it.getPathInfo()))
                    }
            }
            extension.equals("BMP", true) -> {
                previewCommonImage?.visibility = View.GONE
                previewImage?.visibility = View.VISIBLE
                material
                    ?.let {
                        Glide.with(this.mActivity).load(getGlideLoadBody(it.getPathInfo()))
                    }
            }
            // This is a case-insensitive substring test against each ImageType name. Because GIF
            // and BMP are checked as exact matches first, they always take the Glide path.
            com.obnevio.library.types.MimeTypeUtils.ImageType.values().any {
                extension.contains(it.name, true)
            } -> {
                //有本地文件时用大图控件预览
                if (material?.localFilePath != null) {
                    previewImage?.visibility = View.GONE
                    previewCommonImage?.visibility = View.VISIBLE
                    material?.getPathInfo()?.path?.let {
                        previewCommonImage?.setImage(ImageSource.uri(it))
                    }
                }
                null
            }
            app.library.ui.VideoType.values().any {
                extension.contains(it.name, true)
            } -> {
                //视频显示缩略图和播放按钮
                previewImage?.visibility = View.VISIBLE
                previewCommonImage?.visibility = View.GONE
                // The play button is made visible only here; the other branches leave its
                // visibility unchanged.
                previewVideoPlay?.visibility = View.VISIBLE
                material
                    ?.let {
                        Glide.with(this.mActivity).load(getGlideLoadBody(it.getPathInfo()))
                    }
            }
            else -> {
                previewImage?.visibility = View.GONE
                previewCommonImage?.visibility = View.VISIBLE
                //其他类型添加占位图
                val previewBg = LibraryUtils.getFileIconRes(extension)
                if (previewBg > 0) {
                    previewCommonImage?.setImage(ImageSource.bitmap(context?.let { BitmapUtils.getBitmap(it, previewBg) }!!))
                }
                null
            }
        }
        glide?.run {
            // This requires previewImage to be bound, or the !! throws.
            into(previewImage!!)
        }
    }

    // 优先使用本地文件路径,没有路径时使用uri
    private fun getGlideLoadBody(pathInfo: PathInfo?): Any? {
        if (pathInfo == null) {
            return null
        }
        val file = pathInfo.path?.let {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "getGlideLoadBody by file=$it")
            }
            File(it)
        }
        return if (file == null && pathInfo.uri != null) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "getGlideLoadBody by uri=" + pathInfo.uri)
            }
            Uri.parse(pathInfo.uri ?: "")
        } else {
            file
        }
    }

    private class VideoPlayClickListener(
        private val scope: LifecycleCoroutineScope,
        private val fragment: MaterialPreviewFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            scope.launch {
                // With no local path, a click does nothing.
                fragment.material?.getPathInfo()?.path?.let {
                    val fileUri = Uri.fromFile(File(it))
                    val intent = Intent(Intent.ACTION_VIEW)
                    ComponentResolver.getFromFragment<ApplicationComponent>(fragment, ApplicationComponent::class.java)
                        .sharingPermissions?.attachToIntent(
                            intent,
                            AccountUtils.accountManager().getAccount().getUserId(),
                            fileUri,
                            SharingUriResolver.AccessMode.READ,
                            "video/*"
                        )
                    // When no installed app resolves the intent, a toast appears instead, and only
                    // a successful launch is tracked.
                    if (intent.resolveActivity(fragment.requireActivity().packageManager) == null) {
                        ToastUtils.show(R.string.library_video_notsupport)
                    } else {
                        fragment.startActivity(intent)
                        Tracker.trackEvent("Library", "play_video", "", null)
                    }
                }

            }

        }

    }

}
