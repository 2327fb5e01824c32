/*
 * Turns a list of font groups into pager pages. Each position gets a new CloudFontClassifyFragment
 * whose arguments carry that group. Its formattingBarHost is set both when getItem creates it and
 * when the state adapter restores it in instantiateItem. Page count and titles come from the same
 * list, so tab titles line up with pages.
 */
package com.obnevio.peltelio.views

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnevio.material.vip.common.bean.GroupInfo

/**
 * 云字体分组 ViewPager 的适配器
 * formatListener 传给每个分组 Fragment
 */
class CloudFontFragmentAdapter(
    private val groups: ArrayList<GroupInfo>,
    fragmentManager: FragmentManager,
    private var formatListener: FormattingBarView.FormattingListener?
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        // An empty list gives a pager with no pages.
        return groups.size
    }

    override fun getItem(position: Int): Fragment {
        val currentGroup = groups[position]
        val cloudFontClassifyFragment = CloudFontClassifyFragment()
        val arguments = Bundle()
        // The group travels as a Serializable under key_group_info; arguments are saved with the
        // fragment's state, unlike the host field set next.
        arguments.putSerializable("key_group_info", currentGroup)
        cloudFontClassifyFragment.arguments = arguments
        cloudFontClassifyFragment.formattingBarHost = formatListener
        return cloudFontClassifyFragment
    }

    // 恢复的 Fragment 不经过 getItem，这里同样设置 listener
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        (fragment as? CloudFontClassifyFragment)?.formattingBarHost = formatListener
        return fragment
    }

    // TabLayout展示的标题
    override fun getPageTitle(position: Int): CharSequence? {
        // Reads the same list as getItem, so the title at a position always matches that page's
        // group.
        return groups[position].name
    }
}
