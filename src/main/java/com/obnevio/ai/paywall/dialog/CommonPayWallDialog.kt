/*
 * Full-screen dialog fragment that shows a paywall. Its logo, texts, colors and button content
 * come from a CommonPayWall passed in the arguments under key_info. onCreate picks the full-screen
 * style, onCreateView binds the layout and fills only the fields the model sets, and onViewCreated
 * sizes the window and colors the system bars. Taps on the bound views go through the single
 * onClick handler.
 */
package com.obnevio.ai.paywall.dialog

import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ai.paywall.model.CommonPayWall
import com.obnevio.databinding.DialogAiPaywallBinding
import com.obnevio.paywall.dialog.FeatureDialog
import com.obnevio.paywall.model.FeatureInfo

class CommonPayWallDialog : DialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreateView. When it is null, the layout keeps its own defaults.
     */
    private var payWall: CommonPayWall? = null

    /**
     * Close dismisses with state loss allowed, so it still works after state has been saved.
     * Detail opens the AI feature dialog in the child fragment manager, which nests it under this
     * dialog.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.close -> dismissAllowingStateLoss()
            R.id.detail -> {
                FeatureDialog.show(childFragmentManager, FeatureInfo.FeatureChannel.AI)
            }
            R.id.buy -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the full-screen style to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: DialogAiPaywallBinding =
            DataBindingUtil.inflate(inflater, R.layout.dialog_ai_paywall, container, false)
        // The model is read again from the arguments each time the view is created, for example
        // after recreation.
        payWall = arguments?.getParcelable("key_info")
        payWall?.let { info ->
            info.logoResId?.let {
                binding.logo.setImageResource(it)
            }
            info.title?.let {
                binding.title.text = it
            }
            info.desc?.let {
                binding.desc.text = it
            }
            info.detail?.let {
                binding.detail.text = it
            }
            info.btnBgColor?.let {
                binding.buy.setBackgroundColor(it)
            }
            info.btnLogoResId?.let {
                binding.ivActionLogo.setImageResource(it)
            }
            // The title color is applied only when a title is set, and the description color below
            // follows the same rule.
            info.btnTitle?.let {
                binding.tvActionTitle.text = it
                info.btnTitleColor?.let {
                    binding.tvActionTitle.setTextColor(it)
                }
            }
            info.btnDesc?.let {
                binding.tvActionDesc.text = it
                info.btnDescColor?.let {
                    binding.tvActionDesc.setTextColor(it)
                }
            }
            info.byOtherWay?.let {
                info.byOtherWayColor?.let {
                    binding.otherBuy.setTextColor(it)
                }
                // Assigning flags replaces every paint flag, including anti-aliasing, so
                // anti-aliasing is switched back on in the next line.
                binding.otherBuy.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
                binding.otherBuy.paint.isAntiAlias = true
                binding.otherBuy.text = it
            }
            // When present, the spannable text replaces the byOtherWay text set above, while the
            // underline and color from that branch stay.
            info.otherWaySpannableString?.let {
                binding.otherBuy.text = it
            }
        }
        // All four views share this fragment as their listener, and onClick tells them apart by
        // id.
        binding.detail.setOnClickListener(this)
        binding.close.setOnClickListener(this)
        binding.buy.setOnClickListener(this)
        binding.otherBuy.setOnClickListener(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (Build.VERSION.SDK_INT >= 21) {
            dialog?.window?.let {
                it.attributes.let { attributes ->
                    attributes.width = -1
                    attributes.height = -1
                    it.attributes = attributes

                    // Clearing the translucent flag and letting the window draw bar backgrounds
                    // are both needed for the bar colors set below to show.
                    it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    val statusBarColor = ContextCompat.getColor(Evernote.getAppContext(), R.color.white)
                    it.navigationBarColor = Color.BLACK
                    // A white status bar needs the light status bar flag, available from API 23,
                    // to turn its icons dark. Older versions get a gray bar instead.
                    if (Build.VERSION.SDK_INT >= 23) {
                        it.statusBarColor = statusBarColor
                        it.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        it.statusBarColor = resources.getColor(R.color.redesign_color_gray)
                    }
                }
            }
        }
    }
}
