package kotlinx.android.synthetic.main.fragment_everhub_notebook

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout fragment_everhub_notebook that EverHubNotebookFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.cancelTv: TextView get() = requireView().findViewById(R.id.cancelTv)

inline val Fragment.contentRv: RecyclerView get() = requireView().findViewById(R.id.contentRv)

inline val Fragment.emptyDescTv: TextView get() = requireView().findViewById(R.id.emptyDescTv)

inline val Fragment.loadingProgressBar: ProgressBar get() = requireView().findViewById(R.id.loadingProgressBar)
