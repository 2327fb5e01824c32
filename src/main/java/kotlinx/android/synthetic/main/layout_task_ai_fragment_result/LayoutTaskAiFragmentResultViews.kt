package kotlinx.android.synthetic.main.layout_task_ai_fragment_result

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout layout_task_ai_fragment_result that TaskAiResultFragment uses, as the Kotlin Android
// Extensions plugin made them for a fragment that holds that layout.

inline val Fragment.iv_loading: ImageView get() = requireView().findViewById(R.id.iv_loading)
inline val Fragment.et_input: EditText get() = requireView().findViewById(R.id.et_input)
inline val Fragment.rv_list: RecyclerView get() = requireView().findViewById(R.id.rv_list)
inline val Fragment.iv_enter: ImageView get() = requireView().findViewById(R.id.iv_enter)
inline val Fragment.tv_ai_record: TextView get() = requireView().findViewById(R.id.tv_ai_record)
inline val Fragment.tv_error: TextView get() = requireView().findViewById(R.id.tv_error)
