/*
 * Shows a full-screen dialog that lists feature cards for one FeatureInfo.FeatureChannel, either
 * PEANUT or AI. The companion show() puts the channel into the fragment arguments under
 * "key_channel". onCreateView reads it back and builds the features list from parallel companion
 * arrays of icon, title and description resource ids. It then gives that list and the channel to
 * FeatureAdapter inside a vertical RecyclerView. onCreate sets the dialog theme first, and
 * onActivityCreated later stretches the dialog window to match its parent in both directions.
 */
package com.obnevio.paywall.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clicklisteners.ViewClickDispatcher
import app.config2.ConfigManager
import app.helper.CommonUtils
import com.obnevio.R
import com.obnevio.library.view.RcvVerticalDecoration
import com.obnevio.paywall.model.FeatureInfo

class FeatureDialog : DialogFragment() {

    private lateinit var rootView: View
    /**
     * Set only from the fragment arguments in onCreateView and null until then; the background
     * color choice and the adapter below both read it.
     */
    private var channel: FeatureInfo.FeatureChannel? = null
    /**
     * Filled in onCreateView in the same order as the companion arrays, and this same list
     * instance is handed to the adapter.
     */
    private val features = ArrayList<FeatureInfo>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog has been created, so the dialog and its window are both
        // force-unwrapped here.
        val window = dialog!!.window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set here, before the dialog is created, for setStyle to have any
        // effect.
        setStyle(STYLE_NORMAL, R.style.recommend_feature_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_tier_pro_recommend_feature, container)
        when (val args = this.arguments) {
            null -> dismissAllowingStateLoss()
            else -> {
                // Reads the value that show() stored, so this key string must match the one used
                // there.
                channel = args.getSerializable("key_channel") as FeatureInfo.FeatureChannel?
                when (channel) {
                    null -> dismissAllowingStateLoss()
                    FeatureInfo.FeatureChannel.PEANUT -> {
                        // The config value is read with a false default, and it decides whether
                        // the peanut entry at index 4 is listed.
                        val config = ConfigManager.getInstance().getValue("publicShareLongPictureEnable", false) as Boolean
                        // The loop bound comes from peanutTitles, so peanutIcons and peanutDescs
                        // must hold at least as many entries, in the same order, or indexing
                        // fails.
                        for (i in 0 until peanutTitles.size) {
                            // Index 4 is the last peanut entry (the feature6 resources), so with
                            // the flag off the list gets 4 cards instead of 5.
                            if (i == 4 && !config) continue
                            features.add(
                                FeatureInfo(
                                    peanutIcons[i],
                                    getString(peanutTitles[i]),
                                    getString(peanutDescs[i]))
                            )
                        }
                    }
                    FeatureInfo.FeatureChannel.AI -> {
                        for (i in 0 until aiTitles.size) {
                            features.add(
                                if (i < 4)
                                    FeatureInfo(
                                        aiIcons[i],
                                        getString(aiTitles[i]),
                                        getString(aiDescs[i]),
                                        true,
                                        FeatureInfo.FeatureChannel.AI)
                                else FeatureInfo(
                                    aiIcons[i],
                                    getString(aiTitles[i]),
                                    getString(aiDescs[i])
                                )
                            )
                        }
                    }
                    else -> {}
                }
            }
        }

        val rcvFeature = rootView.findViewById<RecyclerView>(R.id.rcv_feature)
        // The cast requires the layout to give rcv_feature a GradientDrawable background, which is
        // then recolored in place for each channel.
        val bg = rcvFeature.background as GradientDrawable
        // PEANUT and AI each resolve their own color resource, and any other channel leaves the
        // color int at 0.
        val bgColor = when (channel) {
            FeatureInfo.FeatureChannel.PEANUT -> ContextCompat.getColor(requireContext(), R.color.yxcommon_day_ffffffff_18)
            FeatureInfo.FeatureChannel.AI -> ContextCompat.getColor(requireContext(), R.color.yxcommon_day_ffffff)
            else -> 0
        }
        bg.setColor(bgColor)
        rcvFeature.background = bg
        // The 30 dp value is converted to pixels for the current device before it is passed to the
        // decoration.
        rcvFeature.addItemDecoration(
            RcvVerticalDecoration(0, CommonUtils.dpToPx(requireContext(), 30f))
        )
        rcvFeature.layoutManager = LinearLayoutManager(requireContext())
        // The channel is force-unwrapped here, so building the adapter depends on a channel having
        // been read from the arguments above.
        rcvFeature.adapter = FeatureAdapter(channel!!, features)
        rootView.findViewById<View>(R.id.iv_close).setOnClickListener(ViewClickDispatcher(this, 11))
        return rootView
    }

    companion object {

        @JvmStatic
        fun show(fm: FragmentManager, channel: FeatureInfo.FeatureChannel) {
            // apply attaches the arguments before show() runs, so onCreateView can find the
            // channel; the instance is then shown under the tag "FeatureDialog".
            FeatureDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("key_channel", channel)
                }
            }.also {
                it.show(fm, "FeatureDialog")
            }
        }

        /**
         * This array is index-aligned with peanutDescs and peanutIcons, so the same index means
         * the same card, and all three skip feature3 in their resource names.
         */
        @JvmField
        val peanutTitles = intArrayOf(
            R.string.peanuts_feature_dialog_feature1_title,
            R.string.peanuts_feature_dialog_feature2_title,
            R.string.peanuts_feature_dialog_feature4_title,
            R.string.peanuts_feature_dialog_feature5_title,
            R.string.peanuts_feature_dialog_feature6_title
        )

        @JvmField
        val peanutDescs = intArrayOf(
            R.string.peanuts_feature_dialog_feature1_desc,
            R.string.peanuts_feature_dialog_feature2_desc,
            R.string.peanuts_feature_dialog_feature4_desc,
            R.string.peanuts_feature_dialog_feature5_desc,
            R.string.peanuts_feature_dialog_feature6_desc
        )

        /**
         * Holds twelve entries, and the first four are the ones onCreateView builds with the AI
         * channel, so reordering them changes which cards get it.
         */
        @JvmField
        val aiTitles = intArrayOf(
            R.string.ai_feature_dialog_feature0_title,
            R.string.ai_feature_dialog_feature_title_file_analysis,
            R.string.ai_feature_dialog_feature_title_todo_list,
            R.string.ai_feature_dialog_feature_title_create_task,

            R.string.ai_feature_dialog_feature1_title,
            R.string.ai_feature_dialog_feature2_title,
            R.string.ai_feature_dialog_feature3_title,
            R.string.ai_feature_dialog_feature4_title,
            R.string.ai_feature_dialog_feature5_title,
            R.string.ai_feature_dialog_feature6_title,
            R.string.ai_feature_dialog_feature7_title,
            R.string.ai_feature_dialog_feature8_title
        )

        /**
         * Must stay index-aligned with aiTitles and aiIcons.
         */
        @JvmField
        val aiDescs = intArrayOf(
            R.string.ai_feature_dialog_feature0_desc,
            R.string.ai_feature_dialog_feature_desc_file_analysis,
            R.string.ai_feature_dialog_feature_desc_todo_list,
            R.string.ai_feature_dialog_feature_desc_create_task,

            R.string.ai_feature_dialog_feature1_desc,
            R.string.ai_feature_dialog_feature2_desc,
            R.string.ai_feature_dialog_feature3_desc,
            R.string.ai_feature_dialog_feature4_desc,
            R.string.ai_feature_dialog_feature5_desc,
            R.string.ai_feature_dialog_feature6_desc,
            R.string.ai_feature_dialog_feature7_desc,
            R.string.ai_feature_dialog_feature8_desc
        )

        /**
         * Must stay index-aligned with peanutTitles and peanutDescs.
         */
        @JvmField
        val peanutIcons = intArrayOf(
            R.drawable.ic_peanuts_feature1,
            R.drawable.ic_peanuts_feature2,
            R.drawable.ic_peanuts_feature4,
            R.drawable.ic_peanuts_feature5,
            R.drawable.ic_peanuts_feature6
        )

        /**
         * Must stay index-aligned with aiTitles and aiDescs.
         */
        @JvmField
        val aiIcons = intArrayOf(
            R.drawable.ic_ai_feature0,
            R.drawable.ic_ai_feature_file_ana,
            R.drawable.ic_ai_feature_menu_list,
            R.drawable.ic_ai_feature_create_task,

            R.drawable.ic_ai_feature1,
            R.drawable.ic_ai_feature2,
            R.drawable.ic_ai_feature3,
            R.drawable.ic_ai_feature4,
            R.drawable.ic_ai_feature5,
            R.drawable.ic_ai_feature6,
            R.drawable.ic_ai_feature7,
            R.drawable.ic_ai_feature8
        )
    }
}
