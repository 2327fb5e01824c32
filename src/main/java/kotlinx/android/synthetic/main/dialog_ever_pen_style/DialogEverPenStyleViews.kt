package kotlinx.android.synthetic.main.dialog_ever_pen_style

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout dialog_ever_pen_style that PenStyleDialog uses, as the Kotlin Android Extensions plugin
// made them for a dialog that holds that layout.

inline val Dialog.rv_paint_width: RecyclerView get() = findViewById(R.id.rv_paint_width)
inline val Dialog.rv_paint_color: RecyclerView get() = findViewById(R.id.rv_paint_color)
inline val Dialog.container_ralverix_style: LinearLayout get() = findViewById(R.id.container_ralverix_style)
inline val Dialog.view_response_click: View get() = findViewById(R.id.view_response_click)
