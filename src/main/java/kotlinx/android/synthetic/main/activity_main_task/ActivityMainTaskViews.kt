package kotlinx.android.synthetic.main.activity_main_task

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import com.obnevio.task.main.view.tab.BottomTabView

// The views of layout activity_main_task, as the Kotlin Android Extensions plugin made them for an
// Activity that set that layout as its content.

inline val Activity.main_container: FrameLayout get() = findViewById(R.id.main_container)

inline val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)

inline val Activity.calendar_more_icon: ImageView get() = findViewById(R.id.calendar_more_icon)

inline val Activity.iv_reminder: ImageView get() = findViewById(R.id.iv_reminder)

inline val Activity.tv_reminder_num: TextView get() = findViewById(R.id.tv_reminder_num)

inline val Activity.main_frame: FrameLayout get() = findViewById(R.id.main_frame)

inline val Activity.tab_layout: BottomTabView get() = findViewById(R.id.tab_layout)

inline val Activity.upgrade_matrix_mask_view: ConstraintLayout get() = findViewById(R.id.upgrade_matrix_mask_view)
