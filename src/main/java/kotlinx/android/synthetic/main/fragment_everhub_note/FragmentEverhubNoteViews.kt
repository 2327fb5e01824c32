package kotlinx.android.synthetic.main.fragment_everhub_note

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout fragment_everhub_note that EverHubNoteFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.backIv: ImageView get() = requireView().findViewById(R.id.backIv)

inline val Fragment.cancelTv: TextView get() = requireView().findViewById(R.id.cancelTv)

inline val Fragment.publishTv: TextView get() = requireView().findViewById(R.id.publishTv)

inline val Fragment.contentRv: RecyclerView get() = requireView().findViewById(R.id.contentRv)

inline val Fragment.emptyDescTv: TextView get() = requireView().findViewById(R.id.emptyDescTv)

inline val Fragment.loadingProgressBar: ProgressBar get() = requireView().findViewById(R.id.loadingProgressBar)
