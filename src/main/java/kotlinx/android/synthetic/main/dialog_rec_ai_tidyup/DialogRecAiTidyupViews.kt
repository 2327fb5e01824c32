package kotlinx.android.synthetic.main.dialog_rec_ai_tidyup

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.widget.IndicatorView

// The views of layout dialog_rec_ai_tidyup that RecAiTidyupPage uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.back: TextView get() = requireView().findViewById(R.id.back)

inline val Fragment.rv_rec_ai_tidyup: RecyclerView get() = requireView().findViewById(R.id.rv_rec_ai_tidyup)

inline val Fragment.tv_error: TextView get() = requireView().findViewById(R.id.tv_error)

inline val Fragment.rec_ai_indicator_view: IndicatorView get() = requireView().findViewById(R.id.rec_ai_indicator_view)

inline val Fragment.tv_remained_times: TextView get() = requireView().findViewById(R.id.tv_remained_times)

inline val Fragment.tv_regenerate: TextView get() = requireView().findViewById(R.id.tv_regenerate)

inline val Fragment.tv_apply: TextView get() = requireView().findViewById(R.id.tv_apply)
