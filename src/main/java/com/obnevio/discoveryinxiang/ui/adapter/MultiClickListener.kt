/*
 * One click listener class serves several unrelated screens. The kind value picks the handler, and
 * target and argument are cast to the types that handler expects, so a mismatched pairing fails
 * with a ClassCastException only when the view is clicked. Kind 0 opens a followed user's home
 * page, 1 delegates to the note adapter, 2 to the device holder, 3 opens the favorite list, and
 * any other value runs the search item binder's callback.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.evernote.task.model.TaskNoteSearchInfo
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.HomePageActivity
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.everhub.adapter.EverHubNoteAdapter
import com.obnevio.everhub.bean.EverHubNote
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.home.fragment.CyriLinSwitchFragment
import com.obnevio.ralverix.activity.EverFavoritePageListActivity
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.notebook.RalveRixNotebookFragment
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.mindmap.link.InsertNoteSearchItemBinder

class MultiClickListener(
    val target: Any,
    val argument: Any,
    val kind: Int
) : View.OnClickListener {
    // kind selects which of the shared click handlers runs
    override fun onClick(clickedView: View) {
        when (kind) {
            0 -> {
                val followUser = target as EverHubFollowUser
                val avatarView = argument as ImageView
                // Navigation is skipped when the encrypted user id is null or empty. The avatar's
                // context is used rather than the clicked view's.
                if (!TextUtils.isEmpty(followUser.blogUser?.encryptedUserId)) {
                    HomePageActivity.startHomePage(
                        avatarView.context,
                        followUser.blogUser?.encryptedUserId,
                        ""
                    )
                }
            }
            1 -> (argument as EverHubNoteAdapter).handleItemClick(
                target as EverHubNote,
                clickedView
            )
            2 -> CyriLinSwitchFragment.DeviceAdapter.DeviceViewHolder.onDeviceClick(
                target as CyriLinSwitchFragment.DeviceAdapter.DeviceViewHolder,
                argument as CyriLinDeviceInfoEntity,
                clickedView
            )
            3 -> {
                val fragment = target as RalveRixNotebookFragment
                val favoriteInfo = argument as FavoriteInfo
                FavoriteActions.trackFavoritesCabinet("favorite_click", favoriteInfo.guid)
                // The intent is built from the fragment's activity, which must be an
                // EvernoteFragmentActivity for the cast below.
                val intent = Intent(fragment.mActivity, EverFavoritePageListActivity::class.java)
                val bundle = Bundle()
                // The receiving activity must read the favorite from this same key.
                bundle.putSerializable("FAVORITE_INFO", favoriteInfo)
                intent.putExtras(bundle)
                (fragment.mActivity as EvernoteFragmentActivity).startActivity(intent)
            }
            else -> {
                val binder = target as InsertNoteSearchItemBinder
                val searchInfo = argument as TaskNoteSearchInfo
                binder.onItemClick.invoke(searchInfo)
            }
        }
    }
}
