package kotlinx.android.synthetic.main.activity_save_power_desc

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R

// The views of layout activity_save_power_desc, as the Kotlin Android Extensions plugin made them for an
// Activity that set that layout as its content.

inline val Activity.iv_left: ImageView get() = findViewById(R.id.iv_left)

inline val Activity.tv_desc: TextView get() = findViewById(R.id.tv_desc)

inline val Activity.tv_go_to_settings: TextView get() = findViewById(R.id.tv_go_to_settings)
