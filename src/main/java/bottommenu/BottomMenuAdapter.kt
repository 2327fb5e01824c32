/*
 * Supplies a fixed list of three bottom-menu entries to a list-style view, each drawn as a text
 * label with its icon above it. getCount, getItem and getItemId all read the shared companion list
 * by position. getView inflates a row binding only when no view is recycled, keeps that binding in
 * the row's tag, and reads it back on reuse so views are not looked up again.
 */
package bottommenu

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiItemBottomMenuBinding

class BottomMenuAdapter(private val activity: AppCompatActivity) : BaseAdapter() {

    override fun getItem(position: Int) = menus[position]

    override fun getCount() = menus.size

    /**
     * The id is the entry's view-resource id widened to Long, so a selected row can be matched
     * against those R.id values.
     */
    override fun getItemId(position: Int) = getItem(position).id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val (rootView, binding) = if (convertView == null) {
            val binding =
                TalkaiItemBottomMenuBinding.inflate(activity.layoutInflater, parent, false)
            val rootView = binding.root
            rootView.tag = binding
            rootView to binding
        } else {
            // If the recycled view's tag is not this binding type, binding is null and the row is
            // returned without new text or icon.
            val binding = convertView.tag as? TalkaiItemBottomMenuBinding
            convertView to binding
        }

        binding?.textView?.apply {
            setText(getItem(position).name)
            // The arguments are start, top, end and bottom, so the icon goes only in the top slot.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                getItem(position).icon,
                0,
                0
            )
        }
        return rootView
    }

    data class BottomMenuItem(
        @IdRes val id: Int,
        @StringRes val name: Int,
        @DrawableRes val icon: Int
    )

    companion object {
        /**
         * One list is shared by every adapter instance, and its order is the display order.
         */
        private val menus = arrayListOf(
            BottomMenuItem(
                R.id.bottom_menu_note,
                R.string.talkai_bottom_menu_note,
                R.drawable.talkai_ic_bottom_menu_note
            ),
            BottomMenuItem(
                R.id.bottom_menu_material,
                R.string.talkai_bottom_menu_material,
                R.drawable.talkai_ic_bottom_menu_material
            ),
            BottomMenuItem(
                R.id.bottom_menu_link,
                R.string.talkai_bottom_menu_link,
                R.drawable.talkai_ic_bottom_menu_link
            ),
        )
    }
}
