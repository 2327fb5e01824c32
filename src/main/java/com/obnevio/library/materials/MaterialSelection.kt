/*
 * Holds the library screen's process-wide selection state and the helpers that read it.
 * toggleSelection and clearSelection keep each Material's isSelected flag in step with the
 * selectedMaterials map, and updateAddButton reads that map through optionsMenu to enable or grey
 * out the add action. The other functions map sizes, extensions and view types to display text or
 * drawables.
 */
package com.obnevio.library.materials

import android.content.Context
import android.view.Menu
import android.widget.TextView
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.types.MimeTypeUtils
import com.evernote.ui.gallery.GalleryUtils as LogTagUtils
import java.text.DecimalFormat

object MaterialSelection {
    /**
     * Up to two fraction digits with trailing zeros dropped, so 1.50 prints as 1.5 and 2.00 as 2.
     */
    private val sizeFormat = DecimalFormat("#.##")

    @JvmStatic
    val selectedMaterials = HashMap<String, Material>()

    @JvmStatic
    var isSelectMode: Boolean = false
    @JvmStatic
    var currentMaterial: Material? = null
    @JvmStatic
    var optionsMenu: Menu? = null

    @JvmStatic
    fun clearSelection() {
        // Flags are reset before the map is emptied so the Material objects themselves are not
        // left marked as selected.
        for (m in selectedMaterials.values) {
            m.isSelected = false
        }
        selectedMaterials.clear()
    }

    @JvmStatic
    fun formatFileSize(context: Context?, fileSize: Long): String {
        // Each larger unit divides by 1024 once more, e.g. 1536 becomes 1536/1024 = 1.5 and prints
        // as "1.5" followed by the KB unit string.
        return if (fileSize < 1024) {
            sizeFormat.format(fileSize.toFloat()) + " " + context?.resources?.getString(R.string.size_unit_bytes)
        } else if (fileSize < 1024 * 1024) {
            sizeFormat.format(fileSize.toFloat() / 1024) + " " + context?.resources?.getString(R.string.size_unit_kb)
        } else if (fileSize < 1024 * 1024 * 1024) {
            sizeFormat.format(fileSize.toFloat() / 1024 / 1024) + " " + context?.resources?.getString(R.string.size_unit_mb)
        } else if (fileSize < 1024.toLong() * 1024 * 1024 * 1024) {
            sizeFormat.format(fileSize.toFloat() / 1024 / 1024 / 1024) + " " + context?.resources?.getString(R.string.size_unit_gb)
        } else {
            sizeFormat.format(fileSize.toFloat() / 1024 / 1024 / 1024 / 1024) + " " + context?.resources?.getString(R.string.size_unit_tb)
        }
    }

    @JvmStatic
    fun getIconForExtension(extension: String): Int {
        if (StringUtils2.isEmpty(extension)) {
            return R.drawable.vd_library_icon_normal_file
        }
        // Extensions are matched against enum constant names ignoring case, and image types are
        // checked first, so an extension listed as both image and audio gets the photo icon.
        var isImage = false
        for (imageType in MimeTypeUtils.ImageType.values()) {
            if (extension.equals(imageType.name, ignoreCase = true)) {
                isImage = true
                break
            }
        }
        if (!isImage) {
            var isAudio = false
            for (audioType in MimeTypeUtils.AudioType.values()) {
                if (extension.equals(audioType.name, ignoreCase = true)) {
                    isAudio = true
                    break
                }
            }
            return if (isAudio) {
                R.drawable.vd_library_icon_audio
            } else if (extension.equals("PDF", ignoreCase = true)) {
                R.drawable.vd_library_icon_pdf
            } else if (extension.equals("PPT", ignoreCase = true)) {
                R.drawable.vd_library_icon_powerpoint
            } else if (extension.equals("XLS", ignoreCase = true)) {
                R.drawable.vd_library_icon_excel
            } else if (extension.equals("DOC", ignoreCase = true)) {
                R.drawable.vd_library_icon_word
            } else {
                R.drawable.vd_library_icon_normal_file
            }
        }
        return R.drawable.vd_library_icon_photo
    }

    @JvmStatic
    fun getSwitchIcon(viewType: ViewType): Int {
        // Returns the icon for the other mode, since the button switches away from the current
        // one.
        return when (viewType) {
            ViewType.LIST -> R.drawable.vd_library_switch_grid
            ViewType.GRID -> R.drawable.vd_library_switch_list
        }
    }

    @JvmStatic
    fun toggleSelection(material: Material) {
        if (material.isSelected) {
            material.isSelected = false
            selectedMaterials.remove(material.materialId)
        } else {
            material.isSelected = true
            // Selecting needs a non-null materialId, which the !! enforces by throwing.
            selectedMaterials[material.materialId!!] = material
        }
    }

    @JvmStatic
    fun updateAddButton() {
        val opts = optionsMenu ?: return
        val item = opts.findItem(R.id.library_main_add)
        if (item != null) {
            // The item's action view is expected to contain the add_btn TextView whose color
            // mirrors the enabled state.
            val addButton = item.actionView.findViewById<TextView>(R.id.add_btn)
            if (selectedMaterials.isEmpty()) {
                item.isEnabled = false
                LogTagUtils.setTextColorRes(addButton, R.color.library_menu_gray)
            } else {
                // Adding is only enabled once every selected material is available locally
                val downloadNeeded: MutableList<Material> = ArrayList()
                for (m in selectedMaterials.values) {
                    if (!m.hasLocalFile) {
                        downloadNeeded.add(m)
                    }
                }
                item.isEnabled = downloadNeeded.isEmpty()
                LogTagUtils.setTextColorRes(addButton, if (downloadNeeded.isEmpty()) R.color.library_menu_green else R.color.library_menu_gray)
            }
        }
    }
}
