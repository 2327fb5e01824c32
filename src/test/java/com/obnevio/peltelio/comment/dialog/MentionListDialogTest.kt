package com.obnevio.peltelio.comment.dialog

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.profile.ProfileInfoCache
import app.share.source.ShareSource
import com.evernote.sharing.NewSharingPresenter.SharingPrivilege
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MentionListDialogTest {

    @After
    fun tearDown() {
        ProfileInfoCache.retainOnly(emptySet())
    }

    @Test
    fun aMemberWithACachedProfileShowsTheCachedAvatar() {
        ProfileInfoCache.putProfile(7, "Ann", "https://example.com/ann.png")
        val member = AttentionNoteMember(
            "Ann", "ann@example.com", 7, "https://example.com/old.png",
            ShareSource.RECENT_CONTACTS, SharingPrivilege.READ_NOTE
        )
        val adapter = MentionListDialog().MentionMemberAdapter(listOf(member))
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)

        // the url the avatar's image request was made for
        val request = holder.avatarView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        val model = request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
        assertEquals("https://example.com/ann.png", model)
    }

    @Test
    fun aSearchThatNarrowsTheMembersRefreshesTheRows() {
        val member = AttentionNoteMember(
            "Ann", "ann@example.com", 7, null, ShareSource.RECENT_CONTACTS, SharingPrivilege.READ_NOTE
        )
        val adapter = MentionListDialog().MentionMemberAdapter(listOf(member, member.copy(userId = 8)))
        var refreshed = false
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                refreshed = true
            }
        })

        adapter.setMemberList(listOf(member))

        assertTrue(refreshed)
    }
}
