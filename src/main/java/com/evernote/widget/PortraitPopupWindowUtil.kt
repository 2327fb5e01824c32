/*
 * Builds and shows a fixed-size popup that lists users. showPortraitPopup inflates a layout, tints
 * its background and sets a tip text from the list size. It then fills a vertical RecyclerView
 * through PopupAdapter and shows the popup below the anchor. PopupAdapter binds each UserInfo with
 * a colour-coded portrait and a name that falls back to fixed strings. The PopupWindow is returned
 * so the caller can dismiss it.
 */
package com.evernote.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessUserType
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.R
import com.obnevio.everscan.ui.NoOpClickListener

object PortraitPopupWindowUtil {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun showPortraitPopup(context: Context, anchorView: View, list: List<UserInfo>): PopupWindow {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_portrait_detail, null, false)

        val ll = contentView.findViewById<LinearLayout>(R.id.portraitContainer)
        val drawable = context.getDrawable(R.drawable.ic_popup_portrait_bg)
        // A single-colour tint list gives the container background the same colour in every state.
        DrawableCompat.setTintList(drawable!!, ColorStateList.valueOf(context.resources.getColor(R.color.version_list_empty_bg_color)))
        ll.background = drawable

        val text = contentView.findViewById<TextView>(R.id.portraitPopupText)
        // The list size fills the tip string's placeholder, so three users give "3".
        text.text = context.getString(R.string.note_history_popup_tip, list.size.toString())

        val rv = contentView.findViewById<RecyclerView>(R.id.portraitPopupRV)
        rv.layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        rv.adapter = PopupAdapter(context).also {
            it.setItems(list)
        }

        // The size is fixed at 220 by 252 dp, whatever the list length. Passing true makes the
        // popup focusable, so it takes key events such as back.
        return PopupWindow(contentView,
            ViewUtil.dpToPixels(context, 220.0f),
            ViewUtil.dpToPixels(context, 252.0f),
            true
        ).apply {
            // A background drawable (transparent, colour 0) together with isOutsideTouchable lets
            // a touch outside the focusable popup dismiss it.
            setBackgroundDrawable(ColorDrawable(0))
            isOutsideTouchable = true
            isTouchable = true
            // The x offset is the anchor width minus 199 dp. For example, at density 3 a 300 px
            // anchor gives 300 - 597 = -297 px. The 660 px popup then ends 363 px from the
            // anchor's left, 21 dp past its right edge.
            showAsDropDown(anchorView, (anchorView.width) - ViewUtil.dpToPixels(context, 199.0f), ViewUtil.dpToPixels(context, 0.0f))
        }
    }

    class PopupAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<UserInfo> = ArrayList()

        /**
         * Called before the adapter is attached in showPortraitPopup, so the first layout already
         * reads these items.
         */
        fun setItems(items: List<UserInfo>) {
            this.items = items
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val normalHolder = holder as ViewNormalHolder
            val item = items[position]
            // A null userID marks a visitor: the portrait is tinted with the item's colour and the
            // visitor icon is shown. For other users, the filter is cleared and the icon hidden
            // because holders are reused, so a recycled row cannot keep a visitor's tint.
            if (item.userID == null) {
                normalHolder.portraitImg.setColorFilter(Color.parseColor(item.color))
                normalHolder.visitorIcon.visibility = View.VISIBLE
            } else {
                normalHolder.portraitImg.colorFilter = null
                normalHolder.visitorIcon.visibility = View.GONE
                Glide.with(context).load(item.avatarUrl).placeholder(R.drawable.ic_profile_default).into(normalHolder.portraitImg)
            }
            // Every row's border uses the item's colour. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            normalHolder.portraitImg.borderColor = Color.parseColor(item.color)

            // userType is compared with the enum's ordinal, so anonymous users always get the
            // fixed visitor name, whatever their name field holds.
            if (item.userType == AwarenessUserType.ANONYMITY.ordinal) {
                normalHolder.nickName.text =
                    context.getString(R.string.note_history_popup_item_visitor_name)
            } else {
                normalHolder.nickName.text = if (TextUtils.isEmpty(item.name)) {
                    context.getString(R.string.note_history_popup_item_yx_name)
                } else {
                    item.name
                }
            }

            // Every row gets the same shared NoOpClickListener, which replaces any listener left
            // on a reused holder.
            normalHolder.itemView.setOnClickListener(NoOpClickListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val baseView = LayoutInflater.from(context).inflate(R.layout.item_popup_layout_portrait_detail, parent, false)
            return ViewNormalHolder(baseView)
        }

        /**
         * Looks up the row's views once per holder, so binding does not repeat findViewById.
         */
        class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
            val portraitImg = view.findViewById<CircleImageView>(R.id.portraitImg)
            val nickName = view.findViewById<TextView>(R.id.nickName)
            val visitorIcon = view.findViewById<ImageView>(R.id.portraitVisitor)
        }
    }
}
