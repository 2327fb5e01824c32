/*
 * Supplies the rows of a material's more-options popup from labels, reusing convertView when one
 * is given. Each label is colored black when its action is available and gray when it is not,
 * using the same checks MaterialPopupItemClickListener makes before acting.
 */
package com.obnevio.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.common.util.Client
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.types.SyncState

/**
 * 更多按钮弹出的菜单适配器
 */
class MorePopupAdapter(
        private val labels: Array<String>,
        private val fragment: LibraryListFragment,
        private val anchor: View,
        private val material: Material
) :
        BaseAdapter() {
    override fun getItem(position: Int): Any {
        // The item is just its position. Clicks are resolved by label text, not by this value.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return labels.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its old color, but every branch below sets a color, so no stale
        // color carries over.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(
                R.layout.library_more_popup_list_item,
                parent,
                false
        )
        (view as? TextView)?.run {
            text = labels[position]
            when (text) {
                Evernote.getAppContext().getString(R.string.library_download_material) -> {
                    // The label is gray while countMap already holds this id or the file is
                    // already local, which are the cases in which the download item does nothing.
                    if (fragment.countMap.containsKey(material.materialId) || material.hasLocalFile) {
                        GalleryUtils.setTextColorRes(this, R.color.gray_100)
                    } else {
                        GalleryUtils.setTextColorRes(this, R.color.black)
                    }
                }
                // 已登录且素材同步成功时可导出，显示黑色，否则显示灰色
                Evernote.getAppContext().getString(R.string.export_material_to_et) -> {
                    GalleryUtils.setTextColorRes(
                            this,
                            if (Client.isLogin() && material.syncState == SyncState.SUCCESS.id) {
                                R.color.black
                            } else {
                                R.color.gray_100
                            }
                    )
                }
                else -> {
                    // 其他菜单项使用黑色文字
                    GalleryUtils.setTextColorRes(this, R.color.black)
                }
            }
        }
        return view
    }
}
