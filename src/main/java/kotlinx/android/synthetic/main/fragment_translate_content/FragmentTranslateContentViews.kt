package kotlinx.android.synthetic.main.fragment_translate_content

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout fragment_translate_content that SoldeLioTranslateListFragment uses, as the Kotlin
// Android Extensions plugin made them for a fragment that holds that layout.

inline val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)

inline val Fragment.tags: RecyclerView get() = requireView().findViewById(R.id.tags)

inline val Fragment.nested_scroll_view: NestedScrollView get() = requireView().findViewById(R.id.nested_scroll_view)
