/*
 * Binds one author from search results into a row: the avatar image, a name that may carry
 * highlighted fragments, and publish and follower counts capped for display.
 */
package com.obnevio.discoveryinxiang.ui.item

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.databinding.ItemEverhubSearchAuthorBinding
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import app.util.text.formatCountWithLimit

class EverhubSearchAuthorViewHolder(private val binding: ItemEverhubSearchAuthorBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindUser(user: EverhubSearchBlogUser) {
        binding.avatar.loadAvatar(user.avatarUrl)
        // With no highlight fragments, the plain nickname is shown. Otherwise the fragments are
        // joined in order and parsed as HTML, so their markup decides the styling and the nickname
        // is not used.
        binding.name.text = if (user.highlightUserNameFragments.isEmpty()) {
            user.nickname
        } else {
            val s = StringBuilder()
            user.highlightUserNameFragments.forEach { s.append(it) }
            HtmlCompat.fromHtml(s.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
        }
        // Both counters are formatted with the limit 9999 before going into the string resources.
        binding.publishCounter.text = itemView.context.getString(R.string.everhub_search_publish_counter, formatCountWithLimit(user.publishCounter, 9999))
        binding.followedCounter.text = itemView.context.getString(R.string.everhub_search_followed_counter, formatCountWithLimit(user.followedCounter, 9999))
        // Applies pending data-binding changes now, so the row is right before it is measured in
        // this frame.
        binding.executePendingBindings()
    }
}
