package kotlinx.android.synthetic.main.activity_cyrilin_setting

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obnevio.R

// The views of layout activity_cyrilin_setting that CyriLinSettingActivity uses, as the Kotlin Android Extensions
// plugin made them for an activity that holds that layout.

inline val Activity.cyrilin_toolbar: Toolbar get() = findViewById(R.id.cyrilin_toolbar)

inline val Activity.cyrilin_device_info: LinearLayout get() = findViewById(R.id.cyrilin_device_info)

inline val Activity.cyrilin_mark_color: LinearLayout get() = findViewById(R.id.cyrilin_mark_color)

inline val Activity.cyrilin_hand_adjust: LinearLayout get() = findViewById(R.id.cyrilin_hand_adjust)

inline val Activity.cyrilin_auto_offscreen: LinearLayout get() = findViewById(R.id.cyrilin_auto_offscreen)

inline val Activity.cyrilin_awake: LinearLayout get() = findViewById(R.id.cyrilin_awake)

inline val Activity.cyrilin_skip_page: LinearLayout get() = findViewById(R.id.cyrilin_skip_page)

inline val Activity.cyrilin_pause_time: LinearLayout get() = findViewById(R.id.cyrilin_pause_time)

inline val Activity.cyrilin_ota: LinearLayout get() = findViewById(R.id.cyrilin_ota)

inline val Activity.cyrilin_user_guide: LinearLayout get() = findViewById(R.id.cyrilin_user_guide)

inline val Activity.cyrilin_delete: LinearLayout get() = findViewById(R.id.cyrilin_delete)

inline val Activity.cyrilin_hand_adjust_current: TextView get() = findViewById(R.id.cyrilin_hand_adjust_current)

inline val Activity.cyrilin_auto_offscreen_current: TextView get() = findViewById(R.id.cyrilin_auto_offscreen_current)

inline val Activity.cyrilin_pause_time_current: TextView get() = findViewById(R.id.cyrilin_pause_time_current)

inline val Activity.cyrilin_awake_switch: ImageView get() = findViewById(R.id.cyrilin_awake_switch)

inline val Activity.cyrilin_skip_page_switch: ImageView get() = findViewById(R.id.cyrilin_skip_page_switch)

inline val Activity.cyrilin_mark_color_slot1: View get() = findViewById(R.id.cyrilin_mark_color_slot1)

inline val Activity.cyrilin_mark_color_slot2: View get() = findViewById(R.id.cyrilin_mark_color_slot2)

inline val Activity.cyrilin_mark_color_slot3: View get() = findViewById(R.id.cyrilin_mark_color_slot3)
