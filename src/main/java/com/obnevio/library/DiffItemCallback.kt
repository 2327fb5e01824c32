/*
 * Tells DiffUtil how to compare two Material rows: identity comes from materialId, and a row is
 * redrawn only when a shown or state field differs.
 */
package com.obnevio.library

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.obnevio.library.bean.Material

class DiffItemCallback : DiffUtil.ItemCallback<Material>() {
    override fun areItemsTheSame(oldItem: Material, newItem: Material): Boolean {
        return oldItem.materialId == newItem.materialId
    }

    override fun areContentsTheSame(oldItem: Material, newItem: Material): Boolean {
        // Only these six fields decide a rebind, so a change in any other field leaves the row as
        // it was bound. TextUtils.equals treats two null paths as equal.
        return oldItem.name == newItem.name && oldItem.selectMode == newItem.selectMode
                && oldItem.hasLocalFile == newItem.hasLocalFile
                && TextUtils.equals(oldItem.localFilePath, newItem.localFilePath)
                && oldItem.resourceHash == newItem.resourceHash
                && oldItem.isUploading == newItem.isUploading
    }
}
