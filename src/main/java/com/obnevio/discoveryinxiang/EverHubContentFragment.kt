/*
 * Builds the hub's top screen: a tab layout with a home tab and a course tab, the user's avatar, a
 * search entry and a view pager of hub pages. Choosing the course tab opens
 * EverHubCollegeActivity, logs a click event and posts a delayed ActionRunnable. Any other choice
 * stores the tab position in currentTab, which getCurrentTab reads from outside. A show event is
 * logged in onViewCreated and again whenever the fragment is unhidden. Views are reached through
 * synthetic accessors, which resolve only while the fragment has a view.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.magic.fragment.FragmentRoutingClickListener
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.notesoverview.ActionRunnable
import com.evernote.ui.workspace.create.DispatchingClickListener
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.discoveryinxiang.ui.adapter.HubViewPagerAdapter
import com.obnevio.discoveryinxiang.util.UserInfoManager
import kotlinx.android.synthetic.main.ever_hub_content_fragment.*

class EverHubContentFragment : BaseFragment() {
    // Only the listener's non-course branch writes this, so it never holds position 1.
    private var currentTab: Int = DEFAULT_TAB

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ever_hub_content_fragment, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // This fires only on hide and show changes; the first display is logged in
            // onViewCreated instead.
            Tracker.trackEvent("discover", "shitang", "show_shitang",null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Added first, so it is position 0, a text-only tab.
        hub_tab_layout.addTab(
                hub_tab_layout.newTab()
                .setCustomView(LayoutInflater.from(context).inflate(R.layout.everhub_tab_indicator_item,hub_tab_layout,false)
                        .apply {
                            findViewById<TextView>(R.id.tab_name).apply {
                                setText(R.string.main_tab_home)
                            }
                        })
        )

        // Added second, so it is position 1, the one the selection listener checks; its icon is
        // hidden in the shared item layout until shown here.
        hub_tab_layout.addTab(
            hub_tab_layout.newTab()
                .setCustomView(LayoutInflater.from(context).inflate(R.layout.everhub_tab_indicator_item,hub_tab_layout,false)
                    .apply {
                        findViewById<ImageView>(R.id.tab_icon).apply {
                            visibility = View.VISIBLE
                            setImageResource(R.drawable.college_icon)
                        }
                        findViewById<TextView>(R.id.tab_name).apply {
                            setText(R.string.course)
                        }
                    })
        )

        val options: RequestOptions = RequestOptions().placeholder(R.drawable.ic_list_avatar)
        val userImg = view.findViewById<ImageView>(R.id.user_img)
        // The placeholder shows while the avatar loads, and binding the request to the ImageView
        // ties it to that view's lifecycle.
        Glide.with(userImg).load(UserInfoManager.getInstance().getAvatarUrl()).apply(options).into(userImg)

        userImg.setOnClickListener(FragmentRoutingClickListener(this, 4))

        hub_tab_layout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 1 is the course tab, which starts the activity rather than being
                // recorded.
                if(tab != null && tab.position == 1) {
                    EverHubCollegeActivity.Launcher.start(requireActivity(),"home")
                    val properties: HashMap<String, String> = HashMap()
                    properties["userid"] = "${account.info().userId}"
                    Tracker.trackEvent(
                        "discover",
                        "shitang_business_courses",
                        "click_button_home_courses",
                        null,
                        properties
                    )
                    // Any exception from the synthetic lookup or the post is swallowed; the
                    // runnable runs about 300 ms later.
                    runCatching {
                        this@EverHubContentFragment.hub_tab_layout.postDelayed(ActionRunnable(this@EverHubContentFragment, 3), 300)
                    }
                } else {
                    runCatching {
                        // A null tab makes the !! throw, which runCatching absorbs, leaving
                        // currentTab unchanged.
                        currentTab = tab!!.position
                    }
                }
            }

        })

        // With this behavior only the visible page's fragment reaches RESUMED; the others stay at
        // STARTED.
        hub_viewpager.setAdapter(
            HubViewPagerAdapter(this@EverHubContentFragment.childFragmentManager,
                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT))


        everhub_search.setOnClickListener(DispatchingClickListener(this, 3))
        Tracker.trackEvent("discover", "shitang", "show_shitang",null)
    }

    companion object{
        const val DEFAULT_TAB = 0

        /** The tab the user was last on, to select again once the hub comes back. */
        @JvmStatic
        fun getCurrentTab(fragment: EverHubContentFragment): Int = fragment.currentTab
    }

}
