package kotlinx.android.synthetic.main.dialog_ever_hub_publish_options

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.R

// The views of layout dialog_ever_hub_publish_options that EverHubPublishOptionsFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.noteTv: TextView get() = requireView().findViewById(R.id.noteTv)

inline val Fragment.clipNoteTv: TextView get() = requireView().findViewById(R.id.clipNoteTv)

inline val Fragment.cancelTv: TextView get() = requireView().findViewById(R.id.cancelTv)
