package com.obnevio.mine.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.evernote.ui.DialogActionClickListener
import com.evernote.ui.EvernoteActivity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.MembershipType
import com.obnevio.mine.fragment.MaterialFragment
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.google.android.material.tabs.TabLayout
import app.image.ServiceLevel
import interceptor.AppEventBusHolder
import material.LimitType
import org.json.JSONObject

/**
 * The home-background chooser: a free and a VIP tab of [MaterialFragment] pages over ViewPager
 * vp_tab. A picked material (posted on the RxBus by the pages) shows in the preview; the use button
 * sends its background URL to the public user profile, and [BackgroundUrlCallback] stores it and
 * closes the screen. Started by the mine page and the home page with the current URL in key_bg_url.
 */
class ChooseBackgroundActivity : EvernoteActivity() {

    private var selected: MaterialVip<ProfileBackground>? = null
    private val membershipListener = BackgroundMembershipListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_background)
        val defaultUrl = intent.getStringExtra("key_bg_url") ?: ""
        val tags = arrayOf("extra_free", "extra_vip")
        val titles = arrayOf(R.string.choose_background_free, R.string.choose_background_vip)
        val pager = findViewById<ViewPager>(R.id.vp_tab)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = tags.size
            override fun getItem(position: Int): Fragment = MaterialFragment.newInstance(tags[position], defaultUrl)
        }
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        titles.forEachIndexed { index, title ->
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_choose_background_tab, tabLayout, false)
            tabView.findViewById<TextView>(R.id.tv_tab_title).setText(title)
            tabView.findViewById<View>(R.id.indicator).visibility = if (index == 0) View.VISIBLE else View.GONE
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), index == 0)
        }
        tabLayout.addOnTabSelectedListener(ChooseBackgroundTabListener(this))
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        findViewById<View>(R.id.tv_use_background).setOnClickListener(DialogActionClickListener(this, 9))
        showPreview(defaultUrl)
        RxBus.getDefault().register(this)
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, membershipListener)
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        MembershipManager.getInstance().removeMaterialListener(membershipListener)
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe
    fun onMaterialSelected(material: MaterialVip<ProfileBackground>) {
        selected = material
        showPreview(material.entity?.background)
    }

    private fun showPreview(url: String?) {
        if (url.isNullOrEmpty()) return
        Glide.with(this).load(url).into(findViewById<ImageView>(R.id.iv_bg_preview))
    }

    /** A material of the VIP tab (VIP limit of 2, PLUS, or more) is for members of that level only. */
    private fun isAllowed(material: MaterialVip<ProfileBackground>): Boolean {
        val vipLimit = material.userLimitMap?.get(LimitType.VIP.type) ?: 0
        if (vipLimit < 2 || material.hasPurchase) return true
        // The limit is the lowest service level that may use it; PLUS_MINUS counts as BASIC.
        val level = account.info.serviceLevel
        return level != ServiceLevel.PLUS_MINUS && level.value >= vipLimit
    }

    companion object {

        /** The use button: sends the picked background, if any, to the user's public profile. */
        @JvmStatic
        fun onBackgroundClick(activity: ChooseBackgroundActivity, view: View) {
            val material = activity.selected ?: return
            val url = material.entity?.background ?: return
            if (!activity.isAllowed(material)) {
                ToastUtils.show(R.string.choose_background_vip_only, Toast.LENGTH_SHORT, 0)
                return
            }
            val body = JSONObject()
            body.put("isNicknameSet", false)
            body.put("isIntroductionSet", false)
            body.put("isAvatarUrlSet", false)
            body.put("backgroundImageUrl", url)
            body.put("isBackgroundImageUrlSet", true)
            val request = AppEventBusHolder.getInstance().newRequest()
            request.body = body.toString()
            request.addHeader("auth", activity.account.info.authToken)
            request.url = activity.account.info.serviceUrl + "/third/profile/public/restful/public-user-profile"
            request.execute(BackgroundUrlCallback(url, activity))
        }
    }
}
