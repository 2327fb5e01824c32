/*
 * Shows one rights entry in a full-screen dialog. After the layout is inflated, a branch on the
 * type of rights inflates one view stub and fills in its icon, title and description, and then the
 * action button is styled from the same object. Image and text rights share the image stub; list
 * rights use the list stub and pass their items to RightsDetailAdapter. Once the activity is
 * created, the dialog window is stretched to fill the screen, the system bar colors are set, and a
 * bitmap from BlurUtils.blur becomes the background. The close icon dismisses the dialog, and the
 * action button dismisses it and then runs onButtonClick.
 */
package com.obnevio.mine.dialog

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.permission.sharing.dpToPx
import com.obnevio.R
import logging3.Timber as Logger
import app.rights.BaseUi
import app.rights.RightsForImageUi
import app.rights.RightsForListUi
import app.rights.RightsForTextUi
import tier.BlurUtils

/**
 * The runtime type of rights chooses which stub and views onViewCreated fills, and its button
 * fields style the action button in every case.
 */
class CardRightsDetailsDialog(val rights: BaseUi) : DialogFragment(), View.OnClickListener {

    /**
     * Runs after the dialog is dismissed by the action button; when it is null, the button only
     * closes the dialog.
     */
    var onButtonClick: (() -> Unit)? = null

    companion object {
        /** 卡片边距 */
        internal val edgeMargin by lazy {
            // Lazy, so the pixel value is computed once on first access and keeps the density of
            // that moment.
            20.dpToPx()
        }

        /** 填充边距 */
        fun getInnerPaddingPx() = innerPadding
        /**
         * Read only through getInnerPaddingPx, and computed once on first use like the other
         * margins.
         */
        private val innerPadding by lazy {
            10.dpToPx()
        }

        /** 卡片最大高度 */
        internal val maxCardHeight by lazy {
            400.dpToPx()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run here, before the dialog is created, for the fullscreen style to apply to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_card_rights_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_card_rights_details_close -> {
                // 关闭按钮点击事件
                this.dismiss()
            }

            R.id.fl_details_btn -> {
                // The dismiss happens before the callback, so the callback runs while the dialog
                // is already closing.
                this.dismiss()
                onButtonClick?.invoke()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new CardRightsLayoutListener holding this fragment is registered on the center card
        // for each layout pass.
        requireView().findViewById<CardView>(R.id.cv_center_view).viewTreeObserver.addOnGlobalLayoutListener(CardRightsLayoutListener(this))
        when (rights) {
            is RightsForImageUi -> {
                // Inflating the stub puts its layout into the hierarchy; the lookups that follow
                // run only after this call.
                requireView().findViewById<ViewStub>(R.id.image_rights_view_stub).inflate()
                requireView().findViewById<ImageView>(R.id.iv_card_rights_icon).setImageResource(rights.rightsIcon)
                requireView().findViewById<TextView>(R.id.iv_card_rights_title).setText(rights.rightsTitle)
                requireView().findViewById<TextView>(R.id.iv_card_rights_desc).setText(rights.rightsDesc)
            }
            is RightsForListUi -> {
                requireView().findViewById<ViewStub>(R.id.list_rights_view_stub).inflate()
                requireView().findViewById<ImageView>(R.id.iv_rights_list_left_icon).setImageResource(rights.rightsIcon)
                requireView().findViewById<TextView>(R.id.tv_rights_top_title).setText(rights.rightsTitle)
                requireView().findViewById<TextView>(R.id.tv_rights_top_desc).setText(rights.rightsDesc)
                requireView().findViewById<RecyclerView>(R.id.rv_rights_list).layoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.rv_rights_list).adapter = RightsDetailAdapter(rights.rightsItemList)
                requireView().findViewById<RecyclerView>(R.id.rv_rights_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        //添加偏移量
                        if (parent.getChildAdapterPosition(view) == rights.rightsItemList.size - 1) {
                            outRect.bottom = 40.dpToPx()
                        }
                    }
                })
            }
            is RightsForTextUi -> {
                // Text rights reuse the image stub and then change how the image is scaled and
                // where the scroll view sits.
                requireView().findViewById<ViewStub>(R.id.image_rights_view_stub).inflate()
                requireView().findViewById<ImageView>(R.id.iv_card_rights_icon).setImageResource(rights.rightsIcon)
                requireView().findViewById<TextView>(R.id.iv_card_rights_title).setText(rights.rightsTitle)
                requireView().findViewById<TextView>(R.id.iv_card_rights_desc).setText(rights.rightsDesc)
                requireView().findViewById<ImageView>(R.id.iv_card_rights_icon).scaleType = ImageView.ScaleType.FIT_XY
                // The cast requires the scroll view's parent to be a FrameLayout, and the params
                // are assigned back so the new gravity takes effect.
                val layoutParams = requireView().findViewById<ScrollView>(R.id.cl_card_rights_image_layout).layoutParams as FrameLayout.LayoutParams
                layoutParams.gravity = Gravity.TOP
                requireView().findViewById<ScrollView>(R.id.cl_card_rights_image_layout).layoutParams = layoutParams

            }
        }

        requireView().findViewById<FrameLayout>(R.id.fl_details_btn).setBackgroundResource(rights.iconRes)
        requireView().findViewById<TextView>(R.id.tv_details_btn_text).setText(rights.textRes)
        requireView().findViewById<TextView>(R.id.tv_details_btn_text).textSize = rights.textSize
        requireView().findViewById<TextView>(R.id.tv_details_btn_text).setTextColor(resources.getColor(rights.colorRes))
        // 0 is never a valid resource id, so it marks a button with no icon; the icon is hidden
        // and the text fills the row, centered with no start margin.
        if (rights.drawableRes == 0) {
            requireView().findViewById<ImageView>(R.id.iv_details_btn_icon).visibility = View.GONE
            val layoutParams =
                    requireView().findViewById<TextView>(R.id.tv_details_btn_text).layoutParams as LinearLayout.LayoutParams
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.marginStart = 0
            requireView().findViewById<TextView>(R.id.tv_details_btn_text).layoutParams = layoutParams
            requireView().findViewById<TextView>(R.id.tv_details_btn_text).gravity = Gravity.CENTER

        } else {
            requireView().findViewById<ImageView>(R.id.iv_details_btn_icon).setImageResource(rights.drawableRes)

        }
        requireView().findViewById<ImageView>(R.id.iv_card_rights_details_close).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_details_btn).setOnClickListener(this)

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change, new listeners are attached to both the card and the
        // activity's decor view.
        requireView().findViewById<CardView>(R.id.cv_center_view).viewTreeObserver.addOnGlobalLayoutListener(CardRightsLayoutListener(this))
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(DecorViewLayoutListener(this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // At this point the dialog and its window exist, so the window setup runs before the
        // blurred background is applied.
        dialog?.window?.initWindow()
        initBlurredBackground()
    }

    internal fun initBlurredBackground() {
        // runCatching catches anything thrown, including requireActivity when the fragment is
        // detached, so a failed blur leaves the default background.
        runCatching {
            val bitmap = BlurUtils.blur(requireActivity(), 3F)
            val window = getDialog()?.window
            // If the bitmap or the window is null, nothing is set.
            if (null != bitmap && window != null) {
                window.setBackgroundDrawable(BitmapDrawable(resources, bitmap));
            }
        }.onFailure {
            // The failure is logged at level 4 only when that level is loggable.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "initBlurredBackground onFailure $it")
            }
        }
    }

    private fun Window.initWindow() {
        // 设置Diaog的宽高
        val params: WindowManager.LayoutParams = attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        // Assigning attributes back is what applies the new width and height to the window.
        attributes = params


        //设置透明状态栏
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor takes effect only while this flag is set and the translucent status flag
        // is cleared.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        //底部虚拟按键处理
        val colorTransparent = resources.getColor(R.color.transparent)
        navigationBarColor = Color.BLACK

        //6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //测试状态栏透明
            statusBarColor = colorTransparent

            // 浅色状态栏
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            //5.0+ ~ SDK23之前
            statusBarColor = resources.getColor(R.color.redesign_color_gray)
        }
    }


}
