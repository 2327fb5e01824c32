/*
 * Supplies ViewPager2 with one fragment per catalogue item. The last item gets
 * NoteReviewFinishFragment; every other item gets NoteReviewFragment with its guid, index and a
 * card status relative to the pager's current page. Item ids are 200 plus the position. Existing
 * fragments are found by the activity's FragmentManager tag "f" plus that id, matching the tags
 * FragmentStateAdapter assigns.
 */
package com.obnevio.noteReview.adapter

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evernote.ui.EvernoteFragment
import com.obnevio.noteReview.ui.NoteReviewFinishFragment
import com.obnevio.noteReview.ui.NoteReviewFragment
import vo.CardStatus
import app.review.NoteReviewMeta
import logging3.Timber as Logger

class NoteReviewPagerAdapter(
    private val activity: FragmentActivity,
    private val viewPager: ViewPager2?
) : FragmentStateAdapter(activity) {
    private val catalogItems = mutableListOf<NoteReviewMeta>()
    /**
     * Appended on every createFragment call and never trimmed here, so recreated pages accumulate
     * entries.
     */
    private val fragments = mutableListOf<EvernoteFragment>()
    /**
     * Keyed by position; a repeat position overwrites the previous tag.
     */
    private val fragmentTags = SparseArray<String>()

    init {
        mutableListOf<NoteReviewMeta>()
    }

    /**
     * Replaces the whole list and refreshes every page.
     */
    fun setCatalogItems(list: List<NoteReviewMeta>) {
        this.catalogItems.clear()
        this.catalogItems.addAll(list)
        notifyDataSetChanged()
    }
    override fun getItemId(position: Int): Long {
        // Depends only on position, so position 3 yields id 203 whatever item sits there after
        // setCatalogItems.
        return 200 + position.toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // True only while a fragment tagged with this id is found in the activity's
        // FragmentManager.
        return findFragment(itemId) != null
    }

    override fun createFragment(position: Int): Fragment {
        val bean = catalogItems[position]
        var targetFragment: Fragment
        // With 5 items, position 4 becomes the finish page.
        if ((position + 1) == catalogItems.size) {
            val bundle = Bundle().apply {
                putInt("key_index", position)
            }
            targetFragment = NoteReviewFinishFragment().apply {
                arguments = bundle
            }
        } else {
            // With no pager, the current page counts as 0, so every position above 0 becomes NEXT.
            val currentItem= viewPager?.currentItem ?: 0
            // For example, current 2 and position 1 give PREV, while position 3 gives NEXT.
            val cardStatus = when {
                currentItem == position -> {
                    CardStatus.CURRENT
                }
                currentItem > position -> {
                    CardStatus.PREV
                }
                else -> {
                    CardStatus.NEXT
                }
            }
            val bundle = Bundle().apply {
                putString("key_note_guid", bean.guid)
                putInt("key_index", position)
                putInt("extra_card_status", cardStatus.status)
            }
            targetFragment = NoteReviewFragment().apply {
                arguments = bundle
            }
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "NoteReviewActivity jdoe createFragment target=$targetFragment")
        }
        (fragments as MutableList<Fragment>).add(targetFragment)
        fragmentTags.put(position, "NRFrg$position")
        return targetFragment
    }

    fun getFragment(position: Int): EvernoteFragment? {
        val itemId = getItemId(position)
        return findFragment(itemId)
    }

    private fun findFragment(id: Long): EvernoteFragment? {
        // Position 3 looks up "f203".
        val tag = "f$id"
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
        return if (fragment is EvernoteFragment) {
            fragment
        } else null
    }

    override fun getItemCount() = catalogItems.size

}
