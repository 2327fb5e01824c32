package kotlinx.android.synthetic.main.fragment_everhub_clip_note

import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout fragment_everhub_clip_note that EverHubClipNoteFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.cancelTv: TextView get() = requireView().findViewById(R.id.cancelTv)

inline val Fragment.publishTv: TextView get() = requireView().findViewById(R.id.publishTv)

inline val Fragment.descTv: TextView get() = requireView().findViewById(R.id.descTv)

inline val Fragment.contentRv: RecyclerView get() = requireView().findViewById(R.id.contentRv)

inline val Fragment.emptyDescTv: TextView get() = requireView().findViewById(R.id.emptyDescTv)

inline val Fragment.loadingProgressBar: ProgressBar get() = requireView().findViewById(R.id.loadingProgressBar)

inline val Fragment.loadingLt: RelativeLayout get() = requireView().findViewById(R.id.loadingLt)
