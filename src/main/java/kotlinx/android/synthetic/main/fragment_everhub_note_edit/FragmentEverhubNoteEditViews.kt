package kotlinx.android.synthetic.main.fragment_everhub_note_edit

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout fragment_everhub_note_edit that EverHubNoteEditFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.backIv: ImageView get() = requireView().findViewById(R.id.backIv)

inline val Fragment.cancelTv: TextView get() = requireView().findViewById(R.id.cancelTv)

inline val Fragment.previewTv: TextView get() = requireView().findViewById(R.id.previewTv)

inline val Fragment.publishTv: TextView get() = requireView().findViewById(R.id.publishTv)

inline val Fragment.titleEt: EditText get() = requireView().findViewById(R.id.titleEt)

inline val Fragment.coverDescTv: TextView get() = requireView().findViewById(R.id.coverDescTv)

inline val Fragment.coverRv: RecyclerView get() = requireView().findViewById(R.id.coverRv)

inline val Fragment.templateDescTv: TextView get() = requireView().findViewById(R.id.templateDescTv)

inline val Fragment.templateLinkCb: CheckBox get() = requireView().findViewById(R.id.templateLinkCb)

inline val Fragment.loadingLt: RelativeLayout get() = requireView().findViewById(R.id.loadingLt)
