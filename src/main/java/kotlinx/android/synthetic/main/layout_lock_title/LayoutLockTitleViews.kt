package kotlinx.android.synthetic.main.layout_lock_title

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R

// The views of layout layout_lock_title that LockTitle uses, as the Kotlin Android Extensions plugin
// made them for a view that holds that layout.

inline val View.iv_lock_title_back: ImageView get() = findViewById(R.id.iv_lock_title_back)

inline val View.tv_lock_title: TextView get() = findViewById(R.id.tv_lock_title)

inline val View.tv_lock_title_ok: TextView get() = findViewById(R.id.tv_lock_title_ok)
