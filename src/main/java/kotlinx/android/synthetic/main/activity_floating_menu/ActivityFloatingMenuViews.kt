package kotlinx.android.synthetic.main.activity_floating_menu

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import com.obnevio.R

// The views of layout activity_floating_menu, as the Kotlin Android Extensions plugin made them for an
// Activity that set that layout as its content.

inline val Activity.layout_floating_content: LinearLayout get() = findViewById(R.id.layout_floating_content)

inline val Activity.iv_add_task: ImageView get() = findViewById(R.id.iv_add_task)

inline val Activity.iv_add_event: ImageView get() = findViewById(R.id.iv_add_event)
