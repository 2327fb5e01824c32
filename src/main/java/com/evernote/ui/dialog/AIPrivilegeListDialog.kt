/*
 * Builds and shows a modal table comparing AI privileges: a key column of group labels, a column
 * of item labels, a fixed third column, and a fourth column whose values, colours and header text
 * depend on the subscriber tier. The static tables hold each cell as either a string resource id,
 * rendered as text, or a Boolean, rendered as a check or cross icon. onCreate walks them row by
 * row, inflating one group view per row and one item view per label. The companion's show maps a
 * ServiceLevel to tier 1, 2 or 3 and refuses other levels. Once the dialog has started, a pre-draw
 * listener compares the orientation with the last stored Configuration and reruns the window
 * sizing when it changes.
 */
package com.evernote.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.payment.PaymentClickListener
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ActivityUtils
import com.evernote.util.TabletUtils
import com.obnevio.R
import app.print.ToastUtils2
import logging3.Timber as Logger
import app.image.ServiceLevel

/**
 * tierType selects the fourth column: 1, 2 and 3 pick plusValues, premiumValues and proValues
 * along with their colours and header text, and show only ever constructs the dialog with one of
 * these three values.
 */
class AIPrivilegeListDialog(context: Context, private val tierType: Int) :
    AlertDialog(context, R.style.public_notebook_dialog_style) {

    //表格内容数据代词
    private val checked = true

    /**
     * 表格内容
     */
    private val contentRows = arrayOf(
        // 每一组都是独立布局
        Triple(
            R.string.ai_privilege_group1,
            arrayOf(
                R.string.ai_privilege_col_2_group1_1
            ),
            arrayOf<Any>(
                R.string.ai_privilege_col_3_group1_1
            )
        ),
        Triple(
            R.string.ai_privilege_group1_1,
            arrayOf(
                R.string.ai_privilege_col_2_group1_1_1
            ),
            arrayOf<Any>(
                checked
            )

        ),
        Triple(
            R.string.ai_privilege_group1_2,
            arrayOf(
                R.string.ai_privilege_col_2_group1_1_2
            ),
            arrayOf<Any>(
                false
            )
        ),
        Triple(
            R.string.ai_privilege_group2,
            arrayOf(
                R.string.ai_privilege_col_2_group2_1,
                R.string.ai_privilege_col_2_group2_3,
                R.string.ai_privilege_col_2_group2_4,
                R.string.ai_privilege_col_2_group2_5
            ),
            arrayOf(
                R.string.ai_privilege_col_3_group2_1,
                checked,
                R.string.ai_privilege_col_3_group2_4,
                R.string.ai_privilege_col_3_group2_5
            )

        ),
        Triple(
            R.string.ai_privilege_group3,
            arrayOf(
                R.string.ai_privilege_col_2_group3_1,
                R.string.ai_privilege_col_2_group3_2,
                R.string.ai_privilege_col_2_group3_3,
                R.string.ai_privilege_col_2_group3_4,
                R.string.ai_privilege_col_2_group3_5,
                R.string.ai_privilege_col_2_group3_6,
                R.string.ai_privilege_col_2_group3_7,
                R.string.ai_privilege_col_2_group3_8
            ),
            Array(8) { checked }
        )
    )

    // 第四列（会员等级）的值，与 contentRows 逐行对应
    private val plusValues = arrayOf(
        /*  row0  */ arrayOf(R.string.ai_privilege_col_4_plus_group1_1),
        /* row0-1 */ arrayOf(checked),
        /* row0-2 */ arrayOf(R.string.ai_privilege_col_4_plus_group1_1_2),
        /* row1  */ arrayOf(
            R.string.ai_privilege_col_4_plus_group2_1,
            checked,
            R.string.ai_privilege_col_4_plus_group2_4,
            R.string.ai_privilege_col_4_plus_group2_5
        ),
        /* row2  */ Array(8) { false }
    )

    /**
     * Like plusValues, this is indexed first by contentRows row and then by item within that row,
     * so entry 3 must line up with the four labels of group2. The outer array needs at least as
     * many entries as contentRows because onCreate reads it with get. A shorter inner array only
     * leaves the remaining fourth-column cells as the layout defines them.
     */
    private val premiumValues = arrayOf(
        arrayOf(R.string.ai_privilege_col_4_pre_group1_1),
        arrayOf(checked),
        arrayOf(R.string.ai_privilege_col_4_pre_group1_1_2),
        arrayOf(
            R.string.ai_privilege_col_4_pre_group2_1,
            checked,
            R.string.ai_privilege_col_4_pre_group2_4,
            R.string.ai_privilege_col_4_pre_group2_5
        ),
        Array(8) { false }
    )

    /**
     * Same shape as premiumValues. All three tier tables end with eight false entries, so every
     * group3 item shows a cross in the fourth column for any tier, while the third column shows
     * checks for them.
     */
    private val proValues = arrayOf(
        arrayOf(R.string.ai_privilege_col_4_pro_group1_1),
        arrayOf(checked),
        arrayOf(R.string.ai_privilege_col_4_pro_group1_1_2),
        arrayOf(
            R.string.ai_privilege_col_4_pro_group2_1,
            checked,
            R.string.ai_privilege_col_4_pro_group2_4,
            R.string.ai_privilege_col_4_pro_group2_5
        ),
        Array(8) { false }
    )


    /**
     * Orientation snapshot kept by handleConfigurationChange; it stays null until the first
     * pre-draw pass, which only records it.
     */
    private var lastConfiguration: Configuration? = null
    /**
     * The whole table is built once per dialog instance, entirely from tierType and the static
     * arrays; savedInstanceState plays no part in the content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ai_privilege_list)
        setCanceledOnTouchOutside(false)

        // 初始化内容布局
        val context = this.context
        // A nullable lookup: if the layout lacks this container, rows are still inflated but never
        // attached, because every use below goes through the safe call.
        val contentContainer = findViewById<LinearLayout>(R.id.dialog_ai_privilege_content_list)

        // 根据 tierType 获取对应的 col_4 值
        val values4A: Array<out Array<out Any>>? = when (tierType) {
            // Example: tierType 2 makes values4A premiumValues, so row 3, item 1 reads checked and
            // shows a check icon in the fourth column.
            1 -> plusValues
            2 -> premiumValues
            3 -> proValues
            else -> null
        }

        // 根据 tierType 设置表头第四列背景色和文字
        val (col4BgColor, col4TextColor, col4TextRes) = when (tierType) {
            // Destructured into background colour, text colour and header string ids. A zero here
            // means none, and the header code below tests each one before use.
            1 -> Triple(
                R.color.dialog_ai_privilege_col_4_plus,
                R.color.dialog_ai_privilege_col_4_text_plus,
                R.string.ai_privilege_col_4_plus
            )

            2 -> Triple(
                R.color.dialog_ai_privilege_col_4_pre,
                R.color.dialog_ai_privilege_col_4_text_pre,
                R.string.ai_privilege_col_4_pre
            )

            3 -> Triple(
                R.color.dialog_ai_privilege_col_4_pro,
                R.color.dialog_ai_privilege_col_4_text_pro,
                R.string.ai_privilege_col_4_pro
            )

            else -> Triple(0, 0, 0)
        }

        // 设置表头第四列背景色和文字
        val headerCol4 = findViewById<TextView>(R.id.ai_privilege_group_content_value_tier)!!
        // Only the background's type is inspected; the tint is set afterwards on the same view,
        // looked up again by id.
        val bg = headerCol4.background
        // The tint is applied only when the header background is a shape drawable and a tier colour
        // exists.
        if ((bg is GradientDrawable || bg is ShapeDrawable) && col4BgColor != 0) {
            ViewCompat.setBackgroundTintList(
                findViewById<TextView>(R.id.ai_privilege_group_content_value_tier)!!,
                ColorStateList.valueOf(ContextCompat.getColor(context, col4BgColor))
            )
        }
        // The zero checks let the header keep the layout's own text and colour when no tier value
        // exists.
        if (col4TextRes != 0) {
            findViewById<TextView>(R.id.ai_privilege_group_content_value_tier)!!.text =
                context.getString(col4TextRes)
        }
        if (col4TextColor != 0) {
            findViewById<TextView>(R.id.ai_privilege_group_content_value_tier)!!.setTextColor(
                ContextCompat.getColor(
                    context,
                    col4TextColor
                )
            )
        }


        // Clearing first means any children defined in the layout are replaced by the generated
        // rows.
        contentContainer?.removeAllViews()
        // index is the row position used both to pick the tier row from values4A and to detect the
        // last row for the corner backgrounds. p.first is the group label, p.second the item
        // labels and p.third the third-column values.
        contentRows.forEachIndexed { index, p ->
            val groupItemView =
                LayoutInflater.from(context).inflate(
                    R.layout.layout_item_ai_privilege_content_list,
                    findViewById<LinearLayout>(R.id.dialog_ai_privilege_content_list),
                    false
                )
            val tv = groupItemView.findViewById<TextView>(R.id.ai_privilege_group_key)
            tv.text = context.getString(p.first)
            // Only the last group's key cell gets the rounded bottom-left drawable; the others get
            // a flat fill, so the table's outer corner is rounded just once.
            if (index == contentRows.size - 1) {
                tv.setBackgroundResource(R.drawable.bg_dialog_ai_privilege_corner_left_bottom)
            } else {
                tv.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dialog_ai_privilege_col_1
                    )
                )
            }

            val valueContainer =
                groupItemView.findViewById<LinearLayout>(R.id.ai_privilege_group_value)
            valueContainer?.removeAllViews()

            // i is the item position inside the group and indexes p.third and the tier row in
            // parallel, so those arrays must list their values in the same order as p.second.
            p.second.forEachIndexed { i, itemResId ->
                val itemView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_item_ai_privilege_content_item, valueContainer, false)

                val itemKey = itemView.findViewById<TextView>(R.id.ai_privilege_item_key)
                val itemValueAiTv = itemView.findViewById<TextView>(R.id.ai_privilege_item_value_ai_tv)
                val itemValueAiIv = itemView.findViewById<AppCompatImageView>(R.id.ai_privilege_item_value_ai_iv)
                val itemValueTier = itemView.findViewById<FrameLayout>(R.id.ai_privilege_item_value_tier)
                val itemValueTierTv = itemView.findViewById<TextView>(R.id.ai_privilege_item_value_tier_tv)
                val itemValueTierIv = itemView.findViewById<AppCompatImageView>(R.id.ai_privilege_item_value_tier_iv)


                // itemResId is always a string resource id, since every p.second array holds only
                // R.string values.
                itemKey.text = context.getString(itemResId)

                // 设置 col_3 值
                p.third.getOrNull(i)?.let { col3Value ->
                    when (col3Value) {
                        is Boolean -> {
                            // A Boolean cell clears and hides the text view and shows an icon,
                            // ic_mark_check for true and ic_mark_cross for false; an Int cell does
                            // the reverse with its string. Any other type matches neither branch
                            // and keeps the layout's visibility, but still receives the colour
                            // below.
                            itemValueAiTv.text = ""
                            itemValueAiIv.setImageResource(if (col3Value) R.drawable.ic_mark_check else R.drawable.ic_mark_cross)

                            itemValueAiTv.visibility = View.GONE
                            itemValueAiIv.visibility = View.VISIBLE
                        }

                        is Int -> {
                            itemValueAiTv.text = context.getString(col3Value)

                            itemValueAiTv.visibility = View.VISIBLE
                            itemValueAiIv.visibility = View.GONE
                        }
                    }
                    // The third column uses one fixed colour for both text and icon regardless of
                    // tier; SRC_ATOP paints that colour over the icon's opaque pixels.
                    val aiTextColor =
                        ContextCompat.getColor(context, R.color.dialog_ai_privilege_col_3_ai_text)
                    itemValueAiTv.setTextColor(aiTextColor)
                    itemValueAiIv.setColorFilter(aiTextColor, PorterDuff.Mode.SRC_ATOP)
                }


                // Only the tier cell of the very last item gets the bottom-right rounded drawable.
                // With five rows and eight group3 items, that is index 4, i 7.
                if (index == contentRows.size - 1 && i == p.second.size - 1) {
                    itemValueTier.setBackgroundResource(R.drawable.bg_dialog_ai_privilege_corner_right_bottom)
                } else {
                    // Every other tier cell is filled with the tier's background colour, matching
                    // the tint applied to the header above.
                    itemValueTier.setBackgroundColor(ContextCompat.getColor(context, col4BgColor))
                }
                // 设置 col_4 值
                values4A?.get(index)?.getOrNull(i)?.let { col4Value ->
                    when (col4Value) {
                        is Boolean -> {
                            // This toggles visibility the same way as the third column, but both
                            // text and icon take the tier text colour, and only when col4TextColor
                            // is non-zero.
                            itemValueTierIv.setImageResource(if (col4Value) R.drawable.ic_mark_check else R.drawable.ic_mark_cross)

                            itemValueTierTv.text = ""
                            itemValueTierTv.visibility = View.GONE
                            itemValueTierIv.visibility = View.VISIBLE

                        }

                        is Int -> {
                            itemValueTierTv.text = context.getString(col4Value)
                            itemValueTierTv.visibility = View.VISIBLE
                            itemValueTierIv.visibility = View.GONE
                        }
                    }
                    if (col4TextColor != 0) {
                        val textColor = ContextCompat.getColor(context, col4TextColor)
                        itemValueTierTv.setTextColor(textColor)
                        itemValueTierIv.setColorFilter(
                            textColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }

                // Items were inflated with attachToRoot false, so they are added here one by one
                // in label order.
                valueContainer.addView(itemView)
            }
            // The group view joins the content list only after all of its items are in place.
            contentContainer?.addView(groupItemView)
        }


        val closeView = findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.dialog_ai_privilege_close)
        closeView?.setOnClickListener(PaymentClickListener(this@AIPrivilegeListDialog, 2))

    }


    /**
     * Sizing runs on every start, and the listener registered here lets a later orientation change
     * resize the dialog without recreating it.
     */
    override fun onStart() {
        super.onStart()
        // The lambda returns the result of handleConfigurationChange, which is always true, so no
        // pending draw is ever cancelled.
        val ob = ViewTreeObserver.OnPreDrawListener {
            return@OnPreDrawListener this@AIPrivilegeListDialog.handleConfigurationChange()
        }
        val activityDecorView = window?.decorView
        // The listener is attached to the dialog window's decor view, so it runs before each frame
        // that view draws; a new listener is added each time onStart runs.
        activityDecorView?.viewTreeObserver?.addOnPreDrawListener(ob)
        updateDialogSize()
    }

    /**
     * Screen size is read on each call, so the same method serves both the first start and later
     * rotations.
     */
    private fun updateDialogSize() {
        val isLandscape = ActivityUtils.isLandscape(context)
        val isLargeTablet = TabletUtils.isTablet()

        //dialogHeight:649,dialogHeightMax:is screenHeight,dialogWidth:360
        val dialogHeight = dpToPx(649)
        val screenHeight = DisplayUtils.getScreenHeight()
        val screenWidth = DisplayUtils.getScreenWidth()

        // The height is 649 dp when the screen is taller than that, otherwise 92% of the screen
        // height. Example: if dpToPx(649) is 1298 and the screen is 1200 px, 1200 is not greater,
        // so the height becomes (1200 * 0.92).toInt() = 1104.
        val dialogHeightFinal =
            if (screenHeight > dialogHeight) dialogHeight else (screenHeight * 0.92).toInt()

        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "AIPrivilegeListDialog isLandscape=${isLandscape}," +
                    "screenHeight=$screenHeight,screenWidth=${screenWidth}" +
                    ",dialogHeight=$dialogHeightFinal,dialogHeightMax=${screenHeight}"
            )
        }

        // Landscape or tablet gets a fixed 360 dp width; a portrait phone takes the full window
        // width.
        val dialogWidth =
            if (isLandscape || isLargeTablet) dpToPx(360) else WindowManager.LayoutParams.MATCH_PARENT

        // attributes is the window's LayoutParams object; it is edited in place and then assigned
        // back below.
        val dialogLayoutParams = window?.run {
            attributes
        }

        dialogLayoutParams?.apply {
            width = dialogWidth
            height = dialogHeightFinal
            gravity = Gravity.CENTER
        }

        // Assigning the edited attributes back hands the new width, height and gravity to the
        // window so it lays itself out again.
        window?.attributes = dialogLayoutParams
    }

    companion object {

        /**
         * Nothing is shown for a null level or any level other than PLUS, PREMIUM or PRO, for a
         * repeated click, or for a context that is not an Activity or is finishing or destroyed.
         */
        fun show(context: Context, serviceLevel: ServiceLevel?) {
            // 根据 ServiceLevel 确定 tierType：1=PLUS, 2=PREMIUM, 3=PRO, 0=其他/不支持
            val tierType = when (serviceLevel) {
                ServiceLevel.PLUS -> 1
                ServiceLevel.PREMIUM -> 2
                ServiceLevel.PRO -> 3
                else -> 0
            }
            if (tierType == 0) {
                //不支持的等级，直接返回
                return
            }
            if (ToastUtils2.isRepeatedClick) {
                return
            }

            val activity = context as? Activity
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }


            // Each call builds its own dialog from the original context, which has already been
            // checked to be a live Activity.
            val dialogImpl = AIPrivilegeListDialog(context, tierType)
            if (!dialogImpl.isShowing) {
                dialogImpl.show()
            }
        }



        /**
         * Declared in the companion as an extension, so it can read and write the dialog's private
         * lastConfiguration and call updateDialogSize. It resizes only when the dialog is showing,
         * a previous snapshot exists, and the orientation differs.
         */
        fun AIPrivilegeListDialog.handleConfigurationChange(): Boolean {
            // Read on each pre-draw pass, so it reflects the context's current resources.
            val newConfig = context.resources.configuration
            if (isShowing) {
                lastConfiguration?.let {
                    // Check for orientation change
                    if (it.orientation != newConfig.orientation) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "AIPrivilegeListDialog isConfigurationChanged")
                        }
                        updateDialogSize()
                        // return@let leaves only the let block, so the snapshot below is still
                        // refreshed after a resize.
                        return@let
                    }
                }
            }
            // A copy is stored, so the snapshot keeps its own values rather than sharing the
            // object read from resources; every path ends here.
            lastConfiguration = Configuration(newConfig)
            return true
        }
    }
}
