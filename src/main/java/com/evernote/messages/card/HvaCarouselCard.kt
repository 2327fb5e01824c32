/*
 * Builds the carousel message card as a pager whose adapter creates one HvaCarouselPageFragment
 * per CarouselCards entry, passing each its position and the account in an arguments bundle. Every
 * selected page is stored in AppPrefs.hvaCarouselPosition and tracked. The next view built
 * therefore reopens the same page and reports it as viewed. The activity must be a
 * FragmentActivity, because both the adapter's fragment manager and the page margin are reached
 * through that cast.
 */
package com.evernote.messages.card

import account.AccountExtras
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.client.tracker.Tracker
import com.evernote.messages.BaseMessageCard
import com.evernote.messages.MessageCard.CardType
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.R

class HvaCarouselCard(activity: Activity, account: Account2, cardType: CardType) : BaseMessageCard(activity, account, cardType) {
    companion object {
        val cardCount = CarouselCards.cardCount
    }
    /**
     * Holds the constructor's activity for createView, which inflates from it and casts it to
     * FragmentActivity.
     */
    private val activity2: Activity

    init {
        this.activity2 = activity
    }

    override fun createView(context: Context, accountInfo: AccountInfo, parent: ViewGroup): View {
        val adapter: FragmentStatePagerAdapter
        val layout = View.inflate(activity2, R.layout.hva_carousel_container, null) as ViewGroup
        val pager = layout.findViewById<LeftSwipeViewPager>(R.id.hva_carousel_view_pager)
        adapter = object : FragmentStatePagerAdapter((activity2 as FragmentActivity).supportFragmentManager) {
            override fun getCount(): Int {
                return HvaCarouselCard.cardCount
            }

            // Each call builds a fresh page. The "VIEW_PAGER_POSITION" key must match the one
            // HvaCarouselPageFragment.onCreate reads.
            override fun getItem(position: Int): Fragment {
                val account: Account2 = this@HvaCarouselCard.account
                val fragment: Fragment = HvaCarouselPageFragment()
                val args = Bundle()
                args.putInt("VIEW_PAGER_POSITION", position)
                AccountExtras.putAccount(args, account)
                fragment.setArguments(args)
                return fragment
            }
        }
        pager.setPageMargin((activity2 as FragmentActivity).getResources().getDimensionPixelSize(R.dimen.view_pager_margin))
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The selected page is persisted here, so a rebuilt card restores it in the block
            // below.
            override fun onPageSelected(position: Int) {
                AppPrefs.hvaCarouselPosition.setValue(position)
                Tracker.trackEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", CarouselCards.getCard(position).gaEventTag + "View")
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The limit equals cardCount (5), so once a page is built it stays built while the user
        // swipes between pages.
        pager.setOffscreenPageLimit(HvaCarouselCard.cardCount)
        pager.setAdapter(adapter)
        // Restore the last page the user saw, if it is still a valid page
        val storedValue: Int = AppPrefs.hvaCarouselPosition.value
        // Stored positions at or above cardCount are ignored and the pager stays on page 0. For
        // example, a stored 7 with 5 cards skips both the restore and the tracking event.
        if (storedValue < HvaCarouselCard.cardCount) {
            Tracker.trackEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", CarouselCards.getCard(storedValue).gaEventTag + "View")
            // This runs after setAdapter so the position applies to a populated pager, and false
            // jumps there without a smooth scroll.
            pager.setCurrentItem(storedValue, false)
        }
        return layout
    }
}
