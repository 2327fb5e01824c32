package kotlinx.android.synthetic.main.activity_super_vip_payment

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

// The views of layout activity_super_vip_payment that SuperVipPaymentActivity uses, as the Kotlin Android
// Extensions plugin made them for an activity that shows that layout.

inline val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)

inline val Activity.tab_tier: TextView get() = findViewById(R.id.tab_tier)

inline val Activity.rv_super_vip_feature: RecyclerView get() = findViewById(R.id.rv_super_vip_feature)

inline val Activity.tv_purchase_super_vip: TextView get() = findViewById(R.id.tv_purchase_super_vip)
