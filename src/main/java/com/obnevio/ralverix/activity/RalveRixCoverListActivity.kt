/*
 * Shows cover groups as tabs over a paged list. onCreate observes the view model's covers and its
 * load failure, then asks it to fetch. Loaded covers reveal the content view and build one
 * fragment page per group, with tab titles taken from the group names. A failure shows the empty
 * view instead. Every page shares one listener that tracks cover clicks, and tracks cover shows at
 * most once per cover code within a one-second window.
 */
package com.obnevio.ralverix.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.ActionClickListener2
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.R
import com.obnevio.clipper.CoverTabConfigurator
import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.bean.CoverListInfo
import com.obnevio.ralverix.connect.guide.RalveRixAssets
import com.obnevio.ralverix.notebook.RalveRixCoverListFragment
import com.obnevio.ralverix.view.adapter.RalveRixCoverListAdapter
import com.obnevio.ralverix.viewmodel.RalveRixCoverListViewModel

class RalveRixCoverListActivity : EvernoteFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, RalveRixCoverListActivity::class.java)
            context.startActivity(intent)
        }

        /** The loaded covers, shown as the covers observer does (null shows nothing). */
        @JvmStatic
        fun bindCoverList(activity: RalveRixCoverListActivity, covers: ArrayList<CoverListInfo>?) {
            covers?.let { activity.bindCoverList(it) }
        }
    }

    private val viewModel by viewModels<RalveRixCoverListViewModel>()
    /**
     * Cover codes already tracked as shown. clearRunnable empties the set, so the same code can be
     * tracked again later.
     */
    private val selectedPositions = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#fafafc"))
        // Both observers use this activity as their lifecycle owner, so they only deliver while it
        // is started and are removed when it is destroyed.
        viewModel.covers.observe(this) {
            bindCoverList(it)
        }
        viewModel.loadFailure.observe(this) {
            showErrorViews()
        }
        viewModel.fetchCovers()
    }

    private fun bindCoverList(covers: ArrayList<CoverListInfo>) {
        Tracker.trackEvent("yx_pen", "new_homepage_consumables", "consumables_list", null)
        findViewById<View>(R.id.content_view).visibility = View.VISIBLE
        findViewById<View>(R.id.cover_empty_view).visibility = View.GONE
        // Tab titles follow the list order, so tab i names the page built from covers[i].
        val tabNames = covers.mapTo(arrayListOf()) {
            it.groupName
        }
        findViewById<TabLayout>(R.id.cover_tab).addOnTabSelectedListener(ConsumablesTabListener())
        // The adapter is set before the mediator attaches, because TabLayoutMediator.attach needs
        // the ViewPager2 to already have an adapter.
        findViewById<ViewPager2>(R.id.cover_viewpager).adapter = CoverPageAdapter(
            dataList = covers, activity = this
        )
        val mediator = TabLayoutMediator(
            findViewById(R.id.cover_tab), findViewById<ViewPager2>(R.id.cover_viewpager),
            CoverTabConfigurator(this, tabNames)
        )
        mediator.attach()
    }

    private fun showErrorViews() {
        findViewById<View>(R.id.content_view).visibility = View.GONE
        findViewById<View>(R.id.cover_empty_view).visibility = View.VISIBLE
    }

    /**
     * One page of covers per cover group.
     */
    inner class CoverPageAdapter(
        private val dataList: ArrayList<CoverListInfo>,
        activity: FragmentActivity
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Each page gets only its own group's cover codes, as an integer list under
         * key_cover_info, plus the shared adapterListener.
         */
        override fun createFragment(position: Int): Fragment {
            val info = dataList[position]

            return RalveRixCoverListFragment().apply {
                arguments = Bundle().apply {
                    putIntegerArrayList("key_cover_info", info.coverCodeList)
                }
                setListener(adapterListener)
            }
        }
    }

    // Lets covers that were already tracked as shown be tracked again
    private val clearRunnable = Runnable {
        selectedPositions.clear()
    }

    private val adapterListener = object : RalveRixCoverListAdapter.CoverActionListener {
        override fun onCoverSelected(cover: Int) {
            // Only codes 15, 16 and 17 track a click; DEFAULT_CODE and any other code do nothing.
            when (cover) {
                RalveRixAssets.DEFAULT_CODE -> {
                    // do nothing
                }

                15 -> {
                    RalveRixTracker.trackEvent(TrackPartnerMoreC2Click)
                }

                16 -> {
                    RalveRixTracker.trackEvent(TrackPartnerMoreNeoClick)
                }

                17 -> {
                    RalveRixTracker.trackEvent(TrackPartnerMoreLiteClick)
                }
            }
        }

        override fun onCoverBound(cover: Int) {
            // A code already in selectedPositions returns early, without tracking and without
            // restarting the clear timer.
            if (selectedPositions.contains(cover)) {
                return
            }
            // The code is recorded even for DEFAULT_CODE and untracked codes, so they also take
            // part in the window.
            selectedPositions.add(cover)
            when (cover) {
                RalveRixAssets.DEFAULT_CODE -> {
                    // do nothing
                }

                15 -> {
                    RalveRixTracker.trackEvent(TrackPartnerMoreC2Show)
                }

                16 -> {
                    RalveRixTracker.trackEvent(TrackPartnerMoreNeoShow)
                }

                17 -> {
                    RalveRixTracker.trackEvent(TrackPartnerMoreLiteShow)
                }
            }
            // Removing and then reposting restarts the one-second timer for each newly tracked
            // code, so the set clears one second after the last new one. Example: code 15 bound at
            // 0 ms is tracked, bound again at 500 ms is skipped, and bound at 1200 ms (after the
            // clear at 1000 ms) is tracked again.
            mWorkerHandler.removeCallbacks(clearRunnable)
            mWorkerHandler.postDelayed(clearRunnable, 1000L)
        }
    }

    override fun getLayoutId() = R.layout.activity_ralverix_cover_list

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun initToolbar() {
        // mToolbar must be found here, because the next two lines dereference it with !!.
        mToolbar = findViewById(R.id.toolbar)
        mToolbar!!.setBackgroundColor(Color.parseColor("#fcfcfc"))
        mToolbar!!.setTitle(R.string.ralverix_cover_list_title)
        mToolbar?.setTitleTextColor(Color.parseColor("#2f3134"))
        mToolbar?.setNavigationIcon(R.drawable.ic_back_gray)
        mToolbar?.setNavigationOnClickListener(
            ActionClickListener2(
                this,
                5
            )
        )
    }
}
