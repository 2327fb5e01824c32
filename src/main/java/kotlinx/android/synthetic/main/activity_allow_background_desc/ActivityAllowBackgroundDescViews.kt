package kotlinx.android.synthetic.main.activity_allow_background_desc

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R

// The views of layout activity_allow_background_desc, as the Kotlin Android Extensions plugin made them for an
// Activity that set that layout as its content.

inline val Activity.iv_left: ImageView get() = findViewById(R.id.iv_left)

inline val Activity.tv_desc1: TextView get() = findViewById(R.id.tv_desc1)

inline val Activity.tv_desc2: TextView get() = findViewById(R.id.tv_desc2)

inline val Activity.tv_desc3: TextView get() = findViewById(R.id.tv_desc3)

inline val Activity.tv_go_to_settings: TextView get() = findViewById(R.id.tv_go_to_settings)
