package kotlinx.android.synthetic.main.view_maintab

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.obnevio.R
import com.obnevio.main.view.MainMenu
import kotlinx.android.extensions.LayoutContainer

// The views of layout view_maintab that MainTabView uses, as the Kotlin Android Extensions plugin
// made them for a LayoutContainer that holds that layout as its containerView.

inline val LayoutContainer.maintab_bg_gray: View get() = containerView!!.findViewById(R.id.maintab_bg_gray)

inline val LayoutContainer.maintab_bg_gray_left: View get() = containerView!!.findViewById(R.id.maintab_bg_gray_left)

inline val LayoutContainer.maintab_bg_gray_bottom: View get() = containerView!!.findViewById(R.id.maintab_bg_gray_bottom)

inline val LayoutContainer.maintab_bg_gray_bottom_left: View get() = containerView!!.findViewById(R.id.maintab_bg_gray_bottom_left)

inline val LayoutContainer.maintab_menu_new_note: ImageView get() = containerView!!.findViewById(R.id.maintab_menu_new_note)

inline val LayoutContainer.maintab_menu_new_note_left: ImageView get() = containerView!!.findViewById(R.id.maintab_menu_new_note_left)

inline val LayoutContainer.maintab_menu_container_parent: LinearLayout get() = containerView!!.findViewById(R.id.maintab_menu_container_parent)

inline val LayoutContainer.maintab_menu_container_left_parent: LinearLayout get() = containerView!!.findViewById(R.id.maintab_menu_container_left_parent)

inline val LayoutContainer.maintab_menu_container_left: LinearLayout get() = containerView!!.findViewById(R.id.maintab_menu_container_left)

inline val LayoutContainer.main_tab_menu_view: MainMenu get() = containerView!!.findViewById(R.id.main_tab_menu_view)

inline val LayoutContainer.main_tab_menu_view_left: MainMenu get() = containerView!!.findViewById(R.id.main_tab_menu_view_left)

inline val LayoutContainer.qbcl_container: RelativeLayout get() = containerView!!.findViewById(R.id.qbcl_container)
