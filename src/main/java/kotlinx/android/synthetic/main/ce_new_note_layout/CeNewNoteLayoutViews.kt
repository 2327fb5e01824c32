package kotlinx.android.synthetic.main.ce_new_note_layout

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout ce_new_note_layout that VersionDetailFragment uses (its version header), as the Kotlin
// Android Extensions plugin made them for a fragment that holds that layout.

inline val Fragment.headerLayout: LinearLayout get() = requireView().findViewById(R.id.headerLayout)
inline val Fragment.tvVersionHistoryHeader: TextView get() = requireView().findViewById(R.id.tvVersionHistoryHeader)
inline val Fragment.rvVersionHistoryHeader: RecyclerView get() = requireView().findViewById(R.id.rvVersionHistoryHeader)
