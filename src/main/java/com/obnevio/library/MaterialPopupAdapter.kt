/*
 * Turns an array of labels into popup rows for one material, reusing a recycled row or inflating
 * the list-item layout. A row that is a TextView gets its label and a colour chosen by comparing
 * the label with resource strings: the download and export entries depend on the material's state,
 * and every other entry uses the ff000000 colour.
 */
package com.obnevio.library

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.c2t.C2tExporter
import com.obnevio.library.bean.Material
import app.util.CommonUtils

class MaterialPopupAdapter(
    private val itemLabels: Array<String>,
    private val fragment: MyLibraryFragment,
    private val material: Material
) : BaseAdapter() {

    override fun getCount(): Int = itemLabels.size

    /**
     * getItem and getItemId both return the position, not the label.
     */
    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        val view = convertView ?: CommonUtils.inflateView(
            container,
            R.layout.library_more_popup_list_item,
            container,
            false
        )
        if (view is TextView) {
            view.text = itemLabels[position]
            when {
                view.text == with(C2tExporter) { R.string.library_download_material.resToString() } -> {
                    // The download entry uses the 33000000 colour if the fragment is already
                    // downloading this material or the material has a local file; otherwise it
                    // uses ff000000.
                    val downloaded = fragment.getDownloadingMaterials()
                        .containsKey(material.materialId) || material.hasLocalFile
                    GalleryUtils.setTextColorRes(
                        view,
                        if (downloaded) R.color.yxcommon_day_33000000_1
                        else R.color.yxcommon_day_ff000000_1
                    )
                }
                view.text == with(C2tExporter) { R.string.export_material_to_et.resToString() } -> {
                    // The export entry uses ff000000 only when C2tExporter.canExportMaterial
                    // accepts the material.
                    GalleryUtils.setTextColorRes(
                        view,
                        if (C2tExporter.canExportMaterial(material)) R.color.yxcommon_day_ff000000_1
                        else R.color.yxcommon_day_33000000_1
                    )
                }
                else -> {
                    GalleryUtils.setTextColorRes(view, R.color.yxcommon_day_ff000000_1)
                }
            }
        }
        // A row that is not a TextView is returned without a label or colour.
        return view
    }
}
