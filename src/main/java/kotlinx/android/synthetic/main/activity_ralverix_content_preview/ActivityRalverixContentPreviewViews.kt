package kotlinx.android.synthetic.main.activity_ralverix_content_preview

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import com.obnevio.ralverix.view.PageAreaOverlayView

// The views of layout activity_ralverix_content_preview, as the Kotlin Android Extensions plugin made them for an
// Activity that set that layout as its content.

inline val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)

inline val Activity.tv_ocr_and_save: TextView get() = findViewById(R.id.tv_ocr_and_save)

inline val Activity.ralverix_realtime_content_container_offline: FrameLayout
    get() = findViewById(R.id.ralverix_realtime_content_container_offline)

inline val Activity.ralverix_content_progress: TextView get() = findViewById(R.id.ralverix_content_progress)

inline val Activity.fr_draw: ConstraintLayout get() = findViewById(R.id.fr_draw)

inline val Activity.overlay_container: PageAreaOverlayView get() = findViewById(R.id.overlay_container)
