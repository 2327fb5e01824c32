package kotlinx.android.synthetic.main.activity_ever_hub_publish_success_page

import android.app.Activity
import android.widget.TextView
import com.obnevio.R

// The views of layout activity_ever_hub_publish_success_page that EverHubPublishSuccessPageActivity uses, as the Kotlin Android Extensions plugin
// made them for an activity that holds that layout.

inline val Activity.finishTv: TextView get() = findViewById(R.id.finishTv)
