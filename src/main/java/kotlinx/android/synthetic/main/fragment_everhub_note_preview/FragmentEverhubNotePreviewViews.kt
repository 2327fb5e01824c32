package kotlinx.android.synthetic.main.fragment_everhub_note_preview

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.R

// The views of layout fragment_everhub_note_preview that EverHubNotePreviewFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.backIv: ImageView get() = requireView().findViewById(R.id.backIv)

inline val Fragment.titleTv: TextView get() = requireView().findViewById(R.id.titleTv)

inline val Fragment.web_view: WebView get() = requireView().findViewById(R.id.web_view)
