package kotlinx.android.synthetic.main.fragment_audio_list

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnevio.R

// The views of layout fragment_audio_list that AudioListFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.info_card_container: FrameLayout get() = requireView().findViewById(R.id.info_card_container)

inline val Fragment.filter_group: LinearLayout get() = requireView().findViewById(R.id.filter_group)

inline val Fragment.sort: TextView get() = requireView().findViewById(R.id.sort)

inline val Fragment.refresh_layout: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_layout)

inline val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)

inline val Fragment.empty_layout: LinearLayout get() = requireView().findViewById(R.id.empty_layout)

inline val Fragment.audio_empty: TextView get() = requireView().findViewById(R.id.audio_empty)

inline val Fragment.search_empty: LinearLayout get() = requireView().findViewById(R.id.search_empty)

inline val Fragment.search_empty_text: TextView get() = requireView().findViewById(R.id.search_empty_text)
