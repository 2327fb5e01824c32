package kotlinx.android.synthetic.main.ever_hub_content_fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obnevio.R

// The views of layout ever_hub_content_fragment that EverHubContentFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.hub_tab_layout: TabLayout get() = requireView().findViewById(R.id.hub_tab_layout)
inline val Fragment.hub_viewpager: ViewPager get() = requireView().findViewById(R.id.hub_viewpager)
inline val Fragment.everhub_search: TextView get() = requireView().findViewById(R.id.everhub_search)
