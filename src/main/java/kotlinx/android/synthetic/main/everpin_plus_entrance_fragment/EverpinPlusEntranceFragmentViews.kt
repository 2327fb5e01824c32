package kotlinx.android.synthetic.main.everpin_plus_entrance_fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.R

// The views of the pen's entrance layout that CalraZoPlusEntranceFragment uses, as the Kotlin Android Extensions
// plugin made them for a fragment that holds that layout.

inline val Fragment.calrazo_home_bg: ImageView get() = requireView().findViewById(R.id.calrazo_home_bg)
inline val Fragment.calrazo_entrance_buy: TextView get() = requireView().findViewById(R.id.calrazo_entrance_buy)
inline val Fragment.calrazo_entrance_buy_config: ImageView get() = requireView().findViewById(R.id.calrazo_entrance_buy_config)
inline val Fragment.calrazo_entrance_connect: TextView get() = requireView().findViewById(R.id.calrazo_entrance_connect)
