/*
 * Handles clicks on a whole material row the same way the action buttons do. Kind 0 shows the
 * more-options menu anchored at the clicked view, kind 1 plays the local audio file, and other
 * kinds throw.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

/**
 * 素材子项内容一体式的点击事件监听
 */
class MaterialMenuClickListener(
        private val kind: Int,
        private val adapter: LibraryListFragment.MaterialListAdapter,
        private val material: Material
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // 点击更多图标
            0 -> {
                adapter.fragment.run {
                    showMoreOptions(v, material)
                }
            }
            // 播放语音
            1 -> adapter.fragment.playAudio(material.localFilePath)
            else -> throw NullPointerException()
        }
    }
}
