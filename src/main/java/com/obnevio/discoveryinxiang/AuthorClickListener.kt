/*
 * Opens the tapped author's home page from the author search list, starting the activity through
 * the hosting fragment's context.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import com.evernote.ui.HomePageActivity
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchAuthorAdapter

class AuthorClickListener(private val fragment: EverHubSearchAuthorFragment) : EverhubSearchAuthorAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, user: EverhubSearchBlogUser) {
        // requireContext throws when the fragment is detached, so this relies on clicks arriving
        // while it is still attached.
        fragment.requireContext().run {
            startActivity(
                HomePageActivity.createUserIntentWithSource(
                    this,
                    user.userId,
                    ""
                )
            )
        }
    }
}
