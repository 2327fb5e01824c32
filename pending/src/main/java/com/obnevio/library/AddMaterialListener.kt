/*
 * Routes the source chosen in the add-material dialog to the matching LibraryListFragment action.
 * Camera, import and record choices also log a "Library" analytics event with an empty label,
 * while QUICKCREATE only reloads the list and logs nothing.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.analytics.AnalyticsTracker
import com.obnevio.library.types.MaterialSource
import com.obnevio.library.view.AddMaterialDialog

/**
 * 添加新素材弹窗监听器
 */
class AddMaterialListener(private val fragment: LibraryListFragment) : AddMaterialDialog.OnTypeSelectedListener {
    override fun onTypeSelected(view: View, type: MaterialSource) {
        when (type) {
            // 拍照
            MaterialSource.CAMERA -> {
                // The fragment action runs before the event is logged, so an exception thrown by
                // the fragment means the event is never logged.
                fragment.refreshLocalStatus()
                AnalyticsTracker.logEvent(
                    "Library",
                    "take_pic",
                    "",
                    null
                )
            }
            // 从相册导入
            MaterialSource.IMPORT -> {
                fragment.openAlbum()
                AnalyticsTracker.logEvent(
                    "Library",
                    "open_album",
                    "",
                    null
                )
            }
            // 语音输入
            MaterialSource.RECORD -> {
                fragment.setupRecordViews()
                AnalyticsTracker.logEvent(
                    "Library",
                    "record_audio",
                    "",
                    null
                )
            }
            // QUICKCREATE is not logged. Any other source falls to the empty branch and is
            // ignored.
            MaterialSource.QUICKCREATE -> {
                fragment.reloadMaterials()
            }
            else -> {
            }
        }
    }
}
