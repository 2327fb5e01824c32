package kotlinx.android.synthetic.main.fragment_matrix

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout fragment_matrix that MatrixFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
inline val Fragment.btn_task_filter: TextView get() = requireView().findViewById(R.id.btn_task_filter)
inline val Fragment.btn_task_list_filter: TextView get() = requireView().findViewById(R.id.btn_task_list_filter)
