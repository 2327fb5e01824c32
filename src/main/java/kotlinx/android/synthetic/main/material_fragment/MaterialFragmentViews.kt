package kotlinx.android.synthetic.main.material_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout material_fragment that MaterialFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.rcv_list: RecyclerView get() = requireView().findViewById(R.id.rcv_list)
