/*
 * Holds process-wide state and helpers for the library screens: size and duration formatting, icon
 * lookup for view and file types, and selection tracking for materials. Selected materials are
 * kept in selectedMaterials, keyed by materialId, and mirrored by each Material's isSelected flag;
 * toggleSelection and clearSelection change both together. updateAddButton reads that map and does
 * nothing until setOptionsMenu has supplied a menu. Because this is a singleton, the selection,
 * menu, mode and current material stay set across screens until they are cleared or replaced.
 */
package app.library.ui

import android.content.Context
import android.view.Menu
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.materials.ViewType
import com.obnevio.library.types.MimeTypeUtils
import java.text.DecimalFormat
import java.util.Locale

object LibraryUtils {

    private var currentMaterial: Material? = null
    /**
     * Kept only so updateAddButton can find the add item; it stays set until setOptionsMenu
     * replaces it.
     */
    private var optionsMenu: Menu? = null
    private var isSelectionMode = false

    fun getViewTypeIcon(viewType: ViewType): Int {
        return when(viewType) {
            ViewType.LIST -> R.drawable.vd_library_switch_list

            ViewType.GRID -> R.drawable.vd_library_switch_grid
        }
    }

    /**
     * Picks the largest unit, in steps of 1024, that keeps the value below 1024, then formats it
     * with at most two decimals through sizeFormat; for example, 1536 bytes gives 1.5 followed by
     * the KB unit string.
     */
    fun formatFileSize(context: Context?, size: Long): String {
        return when {
            size < 1024 -> "${sizeFormat.format(size.toFloat())} ${context?.resources?.getString(R.string.size_unit_bytes)}"
            size < 1024 * 1024 -> "${sizeFormat.format(size / 1024f)} ${context?.resources?.getString(R.string.size_unit_kb)}"
            size < 1024 * 1024 * 1024 -> "${sizeFormat.format(size / 1024f / 1024f)} ${context?.resources?.getString(R.string.size_unit_mb)}"
            // The Long literal keeps 1024 to the fourth power from overflowing Int arithmetic.
            size < 1024L * 1024 * 1024 * 1024 -> "${sizeFormat.format(size / 1024f / 1024f / 1024f)} ${context?.resources?.getString(R.string.size_unit_gb)}"

            else -> "${sizeFormat.format(size / 1024f / 1024f / 1024f / 1024f)} ${context?.resources?.getString(R.string.size_unit_tb)}"
        }
    }

    /**
     * Matches case-insensitively and checks image, audio and video names before the fixed document
     * extensions, so the first match wins; a null or empty type gets the generic file icon.
     */
    @DrawableRes
    fun getFileIconRes(fileType: String?): Int {
        return when {
            StringUtils2.isEmpty(fileType) -> R.drawable.vd_library_icon_normal_file

            // Known photo, audio and video extensions
            MimeTypeUtils.ImageType.values().any { fileType.equals(it.name, true) } -> R.drawable.vd_library_icon_photo

            MimeTypeUtils.AudioType.values().any { fileType.equals(it.name, true) } -> R.drawable.vd_library_icon_audio

            VideoType.values().any { fileType.equals(it.name, true) } -> R.drawable.ic_library_video_thumbnail

            fileType.equals("PDF", true) -> R.drawable.vd_library_icon_pdf

            fileType.equals("PPT", true) -> R.drawable.vd_library_icon_powerpoint

            fileType.equals("XLS", true) -> R.drawable.vd_library_icon_excel

            fileType.equals("DOC", true) -> R.drawable.vd_library_icon_word

            else -> R.drawable.vd_library_icon_normal_file
        }
    }

    /**
     * Treats duration as seconds: under an hour gives mm:ss and longer gives hh:mm:ss; for
     * example, 3725 gives 01:02:05, and zero or negative gives 00:00.
     */
    fun formatDuration(duration: Long): String {
        return when {
            duration <= 0 -> "00:00"

            duration < 60 -> String.format(Locale.getDefault(), "00:%02d", duration % 60)

            duration < 3600 -> String.format(
                Locale.getDefault(),
                "%02d:%02d",
                duration / 60,
                duration % 60
            )

            else -> String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                duration / 3600,
                duration % 3600 / 60,
                duration % 60
            )
        }
    }

    /**
     * Initialised together with the object, so it is ready before any formatFileSize call even
     * though it is declared after it.
     */
    private val sizeFormat = DecimalFormat("#.##")

    /*============Item selected===================*/
    internal val selectedMaterials = HashMap<String, Material>()

    /**
     * Updates the flag and the map together; selecting throws if materialId is null, and selecting
     * a second bean with the same id replaces the earlier entry.
     */
    fun toggleSelection(bean: Material) {
        if (bean.isSelected) {
            bean.isSelected = false
            selectedMaterials.remove(bean.materialId)
        } else {
            bean.isSelected = true
            selectedMaterials[bean.materialId!!] = bean
        }
    }

    /**
     * Resets the flags before emptying the map so beans still held elsewhere no longer show as
     * selected.
     */
    fun clearSelection() {
        selectedMaterials.values.forEach { bean -> bean.isSelected = false }
        selectedMaterials.clear()
    }

    fun updateAddButton() {
        val menuItem = optionsMenu?.findItem(R.id.library_main_add)
        menuItem?.let {
            val addBtn = it.actionView.findViewById<TextView>(R.id.add_btn)
            if (selectedMaterials.isEmpty()) {
                it.isEnabled = false
                GalleryUtils.setTextColorRes(addBtn, R.color.library_menu_gray)
            } else {
                // The add item is enabled and green only when at least one material is selected
                // and every selected one has a local file; any selected material without one
                // leaves it disabled and gray.
                val notHasLocal = selectedMaterials.values
                    .filter { bean -> bean.hasLocalFile.not() }
                it.isEnabled = notHasLocal.isEmpty()
                GalleryUtils.setTextColorRes(
                    addBtn,
                    if (notHasLocal.isEmpty()) R.color.library_menu_green
                    else R.color.library_menu_gray
                )
            }
        }
    }

    /**
     * Returns the live map itself, so changes a caller makes alter the shared selection state.
     */
    fun getSelectedMaterials() = selectedMaterials

    fun isSelectionMode() = isSelectionMode

    fun setSelectionMode(selectionMode: Boolean) {
        this.isSelectionMode = selectionMode
    }

    fun setOptionsMenu(menu: Menu?) {
        this.optionsMenu = menu
    }

    fun getCurrentMaterial() = currentMaterial

    fun setCurrentMaterial(currentMaterial: Material?) {
        this.currentMaterial = currentMaterial
    }
}
