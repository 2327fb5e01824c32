package kotlinx.android.synthetic.main.redesign_sort_options_dialog

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.R

// The views of layout redesign_sort_options_dialog that SortOptionsDialogFragment uses, as the Kotlin Android
// Extensions plugin made them for a fragment that holds that layout.

inline val Fragment.options_sort_date_shared: TextView get() = requireView().findViewById(R.id.options_sort_date_shared)
inline val Fragment.options_title: TextView get() = requireView().findViewById(R.id.options_title)
inline val Fragment.options_shared_by: TextView get() = requireView().findViewById(R.id.options_shared_by)
