/*
 * Routes a view click to one of several actions chosen by type, with the two untyped arguments
 * cast to what that type needs: 0 takes a dialog and the home activity, 1 a material and an
 * audio-list holder, 2 a dialog and a scan-detail fragment, and any other value a comment input
 * and a callback.
 */
package com.obnevio.everreccard.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.audiolist.AudioListAdapter
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.library.bean.Material
import com.obnevio.peltelio.comment.view.CommentInputView

/**
 * 多功能点击监听器
 * 根据类型处理不同页面的点击逻辑
 */
class MultiActionClickListener(
    val arg1: Any,
    val arg2: Any,
    val type: Int
) : View.OnClickListener {
    
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        // A mismatched argument pair for the given type fails with ClassCastException at the cast.
        when (type) {
            0 -> {
                // 关闭对话框并打开系统定位设置
                val dialog = arg1 as AlertDialog
                val activity = arg2 as EverRecCardHomeActivity
                dialog.dismiss()
                activity.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            1 -> {
                // Forwards to the holder's download handler together with the clicked view.
                AudioListAdapter.ChildHolder.onDownloadClick(arg1 as Material, arg2 as AudioListAdapter.ChildHolder, v)
            }
            2 -> {
                // 确认删除：上报埋点、关闭对话框并执行删除
                val dialog = arg1 as AlertDialog
                val fragment = arg2 as ScanDetailFragment
                Tracker.trackEvent("EverSCAN", "details_page", "delete_pen", null)
                dialog.dismiss()
                // unbindPen(true) runs after the tracking event and the dismiss.
                fragment.unbindPen(true)
            }
            else -> {
                // 添加评论，超过 300 字时提示
                val commentInput = arg1 as CommentInputView
                val listener = arg2 as () -> Unit
                // Length counts UTF-16 chars of the label text; 300 still submits, while 301 shows
                // the limit toast and skips the callback.
                if (commentInput.commentLabel.text.length > 300) {
                    ToastUtils.show(R.string.comment_error_input_limit)
                } else {
                    listener.invoke()
                }
            }
        }
    }
}
