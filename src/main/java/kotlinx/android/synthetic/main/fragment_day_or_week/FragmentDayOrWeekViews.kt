package kotlinx.android.synthetic.main.fragment_day_or_week

import android.widget.LinearLayout
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import com.obnevio.R
import com.obnevio.task.calendar.day.view.DayHeaderView

// The views of layout fragment_day_or_week that DayOrWeekFragment uses, as the Kotlin Android Extensions plugin
// made them for a fragment that holds that layout (null while the fragment has no view).

inline val Fragment.day_switcher: ViewSwitcher get() = requireView().findViewById(R.id.day_switcher)
inline val Fragment.day_header_view: DayHeaderView? get() = view?.findViewById(R.id.day_header_view)
inline val Fragment.ll_day_or_week_root_view: LinearLayout get() = requireView().findViewById(R.id.ll_day_or_week_root_view)
