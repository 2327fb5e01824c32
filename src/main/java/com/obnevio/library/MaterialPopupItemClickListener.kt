/*
 * Handles a tap in a material's more-options popup. It closes the popup, then compares the tapped
 * row's text with localized menu strings to choose an action: create a note from the downloaded
 * file, download, export, show details (downloading first if needed) or confirm deletion. Download
 * and export act only under the same conditions that make MorePopupAdapter show their labels in
 * black, so a gray item only logs the click.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.TextView
import app.common.util.Client
import com.obnevio.c2t.C2tExporter as UserPath
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.types.SyncState
import java.io.File

/**
 * 更多按钮弹出的菜单项点击监听
 */
class MaterialPopupItemClickListener(
        private val popupWindow: ListPopupWindow,
        private val fragment: LibraryListFragment,
        private val anchor: View,
        private val material: Material
) :
        AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The popup is dismissed before matching, so it closes even when the text matches no item
        // or the view is not a TextView.
        popupWindow.dismiss()
        if (view is TextView) {
            // Dispatch is by label text, not by position, so the labels passed to MorePopupAdapter
            // must equal these strings exactly. Text that matches none of them does nothing.
            when (view.text) {
                Evernote.getAppContext().getString(R.string.library_create_note_with_material) -> {
                    // Creating a note needs the file on disk. Without it the user is only told to
                    // download the file.
                    if (!material.hasLocalFile) {
                        ToastUtils.show(R.string.library_tips_please_dowload)
                    } else {
                        val attachmentIds = ArrayList<String>()
                        // materialId must be non-null here, otherwise the !! throws. The id goes
                        // in a string list under EXTRA_LOCAL_ONLY, next to the file URI in
                        // EXTRA_STREAM.
                        attachmentIds.add(material.materialId!!)
                        val mediaIntent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                        val uris = ArrayList<Uri>()
                        uris.add(Uri.fromFile(File(material.localFilePath)))
                        mediaIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                        mediaIntent.putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, attachmentIds)
                        mediaIntent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        fragment.mActivity.startActivity(mediaIntent)
                    }
                }
                Evernote.getAppContext().getString(R.string.library_download_material) -> {
                    AnalyticsTracker.logEvent(
                            "Library",
                            "more_options",
                            "download_material",
                            null
                    )
                    // The download is skipped when the file is already local or countMap already
                    // holds this id, so a second download is never started for an id tracked
                    // there.
                    if (!material.hasLocalFile && !fragment.countMap.containsKey(material.materialId)) {
                        // The row index comes from materialAdapter and is null when the adapter is
                        // null.
                        fragment.onDownloadProgress(
                                material,
                                fragment.materialAdapter?.indexOfMaterial(material.materialId)
                        )
                    }
                }
                //素材导出功能
                Evernote.getAppContext().getString(R.string.export_material_to_et) -> {
                    Client.logEvent(
                            "material_list_menu",
                            "click_export_material"
                    )
                    // The export prompt opens only when the user is logged in and the material
                    // synced successfully. Otherwise the click is just logged.
                    if (Client.isLogin() && material.syncState == SyncState.SUCCESS.id) {
                        UserPath.showExportPrompt(
                                fragment.activityContext,
                                3,
                                material.materialId
                        )
                    }
                }
                Evernote.getAppContext().getString(R.string.library_detail_info) -> {
                    AnalyticsTracker.logEvent(
                            "Library",
                            "material_details",
                            "",
                            null
                    )
                    // 本地没有文件时先下载
                    if (!material.hasLocalFile) {
                        // Unlike the download item, this branch makes no countMap check before
                        // calling onDownloadProgress.
                        fragment.onDownloadProgress(
                                material,
                                fragment.materialAdapter?.indexOfMaterial(material.materialId)
                        )
                    } else {
                        fragment.openMaterialDetail(material)
                    }
                }
                Evernote.getAppContext().getString(R.string.library_delete_material) -> {
                    AnalyticsTracker.logEvent(
                            "Library",
                            "delete_material",
                            "",
                            null
                    )
                    val materials = ArrayList<Material>()
                    materials.add(material)
                    fragment.showDeleteConfirm(false, materials)
                }
            }
        }
    }
}
