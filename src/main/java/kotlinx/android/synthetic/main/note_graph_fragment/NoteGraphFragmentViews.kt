package kotlinx.android.synthetic.main.note_graph_fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.R

// The views of layout note_graph_fragment that GraphNodeFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.notebook_note_list_title: TextView get() = requireView().findViewById(R.id.notebook_note_list_title)
