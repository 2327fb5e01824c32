/*
 * Routes taps from several unrelated views through one listener, choosing the behavior by
 * actionType and casting target and payload to the types that branch expects. Code 0 hands off to
 * EmptyThemeItemBinder, 1 closes a dialog and opens the system location settings, 2 opens a
 * library material, and any other value reports a time range from a bottom sheet. A target or
 * payload of the wrong type for the code fails with ClassCastException.
 */
package com.evernote.ui.long_image.theme

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.calrazo.ui.CalraZoScanIntroActivity
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.types.MimeTypeUtils
import com.obnevio.personalinfo.TimeRange
import com.obnevio.personalinfo.TimeRangeBottomSheet

class ThemeClickListener(val target: Any, val payload: Any, val actionType: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                EmptyThemeItemBinder.handleMaterialClick(target as EmptyThemeItem, payload as EmptyThemeItemBinder, v)
            }
            1 -> {
                val dialog = target as AlertDialog
                val activity = payload as CalraZoScanIntroActivity
                dialog.dismiss()
                activity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
            2 -> {
                val material = target as Material
                val fragment = payload as MyLibraryFragment
                // Throws if the material has no extension. The extension matches when it equals a
                // DocumentType constant's name in any letter case; matched files open by their
                // local path, and all others go through openMaterial.
                val extension = material.extension!!
                // 扩展名匹配时按路径打开
                var matched = false
                for (type in MimeTypeUtils.DocumentType.values()) {
                    if (extension.equals(type.name, ignoreCase = true)) {
                        matched = true
                        break
                    }
                }
                if (matched) {
                    fragment.openLocalFile(material.getPathInfo()?.path)
                } else {
                    MyLibraryFragment.openMaterial(fragment, material)
                }
            }
            else -> {
                val sheet = target as TimeRangeBottomSheet
                val range = payload as TimeRange
                // The range is delivered only if the hosting activity implements the listener; the
                // sheet is dismissed either way.
                val listener = sheet.activity as? TimeRangeBottomSheet.RangeSelectionListener
                listener?.onRangeSelected(range)
                sheet.dismiss()
            }
        }
    }
}
