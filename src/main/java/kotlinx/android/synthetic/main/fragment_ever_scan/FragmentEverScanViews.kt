package kotlinx.android.synthetic.main.fragment_ever_scan

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.R

// The views of layout fragment_ever_scan that EverScanFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout.

inline val Fragment.everscan_home_bg: ImageView get() = requireView().findViewById(R.id.everscan_home_bg)
inline val Fragment.logo_8th: ImageView get() = requireView().findViewById(R.id.logo_8th)
inline val Fragment.icon_pro: ImageView get() = requireView().findViewById(R.id.icon_pro)
inline val Fragment.desc_pro: TextView get() = requireView().findViewById(R.id.desc_pro)
inline val Fragment.desc_std: TextView get() = requireView().findViewById(R.id.desc_std)
inline val Fragment.everscan_entrance_connect: Button get() = requireView().findViewById(R.id.everscan_entrance_connect)
inline val Fragment.everscan_entrance_buy: Button get() = requireView().findViewById(R.id.everscan_entrance_buy)
inline val Fragment.everscan_pen_buy_8th: ImageView get() = requireView().findViewById(R.id.everscan_pen_buy_8th)
inline val Fragment.sub_container: FrameLayout get() = requireView().findViewById(R.id.sub_container)
