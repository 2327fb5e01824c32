/*
 * Shows a full-width, centered dialog with a grid of benefits and two buttons, one to leave and
 * one to continue. The caller passes a flag and a ServiceLevel through the fragment arguments.
 * onViewCreated reads them and picks one of four static item arrays in the companion object, which
 * PaymentRetainAdapter binds cell by cell through PaymentRetainViewHolder. Showing the dialog and
 * pressing either button each send a Tracker event under the same category. The exit button also
 * calls the PaymentRetainListener given to setListener, while the continue button only closes the
 * dialog.
 */
package com.evernote.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.client.tracker.Tracker
import com.obnevio.R

import app.image.ServiceLevel

class PaymentRetainDialog : DialogFragment() {
    /**
     * Read from KEY_IS_SVIP in onViewCreated. When true it takes precedence, and serviceLevel is
     * not consulted.
     */
    private var isSvip = false
    /**
     * Read from KEY_SEVICE_LEVEL with a safe as? cast, so it is null when the argument is absent
     * or is not a ServiceLevel.
     */
    private var serviceLevel: ServiceLevel? = null

    /**
     * Held only in this field and not in the arguments, so each instance needs its own setListener
     * call; a fragment recreated by the system starts with null here.
     */
    private var listener: PaymentRetainListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so the theme is applied here rather
        // than later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_payment_retain, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The attributes are changed in place and assigned back so the window applies them: full
        // screen width, height fitted to the content, and centered on both axes.
        dialog?.window?.attributes = dialog?.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments both fields keep their defaults, false and null, which leads to the
        // empty-grid case below.
        arguments?.let {
            isSvip = it.getBoolean(KEY_IS_SVIP, false)
            serviceLevel = it.getSerializable(KEY_SEVICE_LEVEL) as? ServiceLevel
        }

        // Sent every time the view is created, so a recreated view counts as another show.
        trackEvent("show_retain")

        view.findViewById<TextView>(R.id.tv_exit).setOnClickListener { onExitClick(it) }
        view.findViewById<TextView>(R.id.tv_continue).setOnClickListener { onContinueClick(it) }

        // Three columns: the three svip items fill one row, and each six-item array fills two
        // rows.
        view.findViewById<RecyclerView>(R.id.rv_rights).layoutManager = GridLayoutManager(requireContext(), 3)
        if (isSvip) {
            view.findViewById<RecyclerView>(R.id.rv_rights).adapter = PaymentRetainAdapter(
                true, null,
                svipItems, 2
            )
        } else {
            // Any other value, null included, falls to else and leaves the RecyclerView without an
            // adapter, so no benefits are shown.
            when (serviceLevel) {
                ServiceLevel.PLUS -> {
                    view.findViewById<RecyclerView>(R.id.rv_rights).adapter = PaymentRetainAdapter(
                        false, ServiceLevel.PLUS,
                        plusItems, 1
                    )
                }

                ServiceLevel.PREMIUM -> {
                    view.findViewById<RecyclerView>(R.id.rv_rights).adapter = PaymentRetainAdapter(
                        false, ServiceLevel.PREMIUM,
                        premiumItems, 1
                    )
                }

                ServiceLevel.PRO -> {
                    view.findViewById<RecyclerView>(R.id.rv_rights).adapter = PaymentRetainAdapter(
                        false, ServiceLevel.PRO,
                        proItems, 1
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Tracks first, then calls onLeave while the dialog is still showing, then dismisses.
     */
    private fun onExitClick(view: View?) {
        trackEvent("dismissed_retain")
        // With no listener, the dialog only dismisses.
        listener?.let {
            it.onLeave()
        }
        dismiss()
    }

    /**
     * Tracks and closes only; the listener is not called, so the caller gets no callback for this
     * choice.
     */
    private fun onContinueClick(view: View?) {
        trackEvent("accepted_retain")
        dismiss()
    }

    fun setListener(listener: PaymentRetainListener?) {
        this.listener = listener
    }

    /**
     * Every event shares the cashier category and the event_type click property, including
     * show_retain, which is sent when the view is created.
     */
    private fun trackEvent(name: String) {
        Tracker.trackEvent(
            "cashier",
            name,
            "",
            null,
            mapOf("event_type" to "click")
        )
    }

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda to setListener.
     */
    fun interface PaymentRetainListener {
        /** The user leaves the payment from the dialog. */
        fun onLeave()
    }

    /**
     * Looks up its three views once when the holder is created and reuses them for each position
     * it is bound to.
     */
    class PaymentRetainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.iv_item_retain)
        private val titleView = itemView.findViewById<TextView>(R.id.tv_item_retain_title)
        private val subtitleView = itemView.findViewById<TextView>(R.id.tv_item_retain_sub)

        /**
         * Each item is (icon drawable, (title string, subtitle string), text color), all resource
         * ids. A title id of 0 hides the title. For example, a plus item
         * (R.drawable.retain_plus_1, (0, R.string.retain_rights_plus_sub_1), plusTextColor) shows
         * only the icon and the subtitle, while svip items show both lines. The color applies to
         * both texts. Both branches set visibility, because a reused holder may still carry the
         * state of its previous item.
         */
        fun bind(data: Triple<Int, Pair<Int, Int>, Int>) {
            icon.setImageResource(data.first)
            val subData = data.second
            if (subData.first != 0) {
                titleView.visibility = View.VISIBLE
                titleView.setText(subData.first)
                titleView.setTextColor(ContextCompat.getColor(itemView.context, data.third))
            } else {
                titleView.visibility = View.GONE
            }
            subtitleView.setText(subData.second)
            subtitleView.setTextColor(ContextCompat.getColor(itemView.context, data.third))
        }

    }

    /**
     * The item count is the size of the array passed at construction, and nothing here changes it
     * afterwards, so no change notifications are sent. Every position uses the same layout, and
     * onBindViewHolder casts to PaymentRetainViewHolder, which is the only holder
     * onCreateViewHolder returns.
     */
    class PaymentRetainAdapter(
        isSvip: Boolean,
        serviceLevel: ServiceLevel?,
        dataList: Array<Triple<Int, Pair<Int, Int>, Int>>,
        layoutType: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = dataList

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as PaymentRetainViewHolder).bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return PaymentRetainViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_retain_normal, parent, false)
            )
        }
    }

    companion object {
        /** The exit button's click, for dispatchers that hold the dialog. */
        @JvmStatic
        fun onExitClick(dialog: PaymentRetainDialog, view: View?) = dialog.onExitClick(view)

        /** The continue button's click: closes the dialog and the user stays on the payment screen. */
        @JvmStatic
        fun onCloseBtnClick(dialog: PaymentRetainDialog, view: View?) = dialog.onContinueClick(view)

        /**
         * onViewCreated reads the arguments under these exact strings, so whoever fills the bundle
         * must use the same keys.
         */
        private const val KEY_IS_SVIP = "IS_SVIP"
        private const val KEY_SEVICE_LEVEL = "SEVICE_LEVEL"
        /**
         * Static tables shared by every dialog instance. Only this one has non-zero title ids and
         * a different color per item.
         */
        private val svipItems = arrayOf(
            Triple(
                R.drawable.retain_svip_1,
                Pair(R.string.retain_rights_svip_title_1, R.string.retain_rights_svip_sub_1),
                R.color.yxcommon_day_333333
            ),
            Triple(
                R.drawable.retain_svip_2,
                Pair(R.string.retain_rights_svip_title_2, R.string.retain_rights_svip_sub_2),
                R.color.yxcommon_day_ffF65D35
            ),
            Triple(
                R.drawable.retain_svip_3,
                Pair(R.string.retain_rights_svip_title_3, R.string.retain_rights_svip_sub_3),
                R.color.yxcommon_day_ff4160FA
            ),
        )

        /**
         * One color shared by all six plus items. The premium and pro tables below follow the same
         * pattern with their own color.
         */
        private val plusTextColor = R.color.retain_plus_text_color
        private val plusItems = arrayOf(
            Triple(R.drawable.retain_plus_1, Pair(0, R.string.retain_rights_plus_sub_1), plusTextColor),
            Triple(R.drawable.retain_plus_2, Pair(0, R.string.retain_rights_plus_sub_2), plusTextColor),
            Triple(R.drawable.retain_plus_3, Pair(0, R.string.retain_rights_plus_sub_3), plusTextColor),
            Triple(R.drawable.retain_plus_4, Pair(0, R.string.retain_rights_plus_sub_4), plusTextColor),
            Triple(R.drawable.retain_plus_5, Pair(0, R.string.retain_rights_plus_sub_5), plusTextColor),
            Triple(R.drawable.retain_plus_6, Pair(0, R.string.retain_rights_plus_sub_6), plusTextColor),
        )

        private val premiumTextColor = R.color.retain_pre_text_color
        private val premiumItems = arrayOf(
            Triple(R.drawable.retain_pre_1, Pair(0, R.string.retain_rights_pre_sub_1), premiumTextColor),
            Triple(R.drawable.retain_pre_2, Pair(0, R.string.retain_rights_pre_sub_2), premiumTextColor),
            Triple(R.drawable.retain_pre_3, Pair(0, R.string.retain_rights_pre_sub_3), premiumTextColor),
            Triple(R.drawable.retain_pre_4, Pair(0, R.string.retain_rights_pre_sub_4), premiumTextColor),
            Triple(R.drawable.retain_pre_5, Pair(0, R.string.retain_rights_pre_sub_5), premiumTextColor),
            Triple(R.drawable.retain_pre_6, Pair(0, R.string.retain_rights_pre_sub_6), premiumTextColor),
        )

        private val proTextColor = R.color.retain_pro_text_color
        private val proItems = arrayOf(
            Triple(R.drawable.retain_pro_1, Pair(0, R.string.retain_rights_pro_sub_1), proTextColor),
            Triple(R.drawable.retain_pro_2, Pair(0, R.string.retain_rights_pro_sub_2), proTextColor),
            Triple(R.drawable.retain_pro_3, Pair(0, R.string.retain_rights_pro_sub_3), proTextColor),
            Triple(R.drawable.retain_pro_4, Pair(0, R.string.retain_rights_pro_sub_4), proTextColor),
            Triple(R.drawable.retain_pro_5, Pair(0, R.string.retain_rights_pro_sub_5), proTextColor),
            Triple(R.drawable.retain_pro_6, Pair(0, R.string.retain_rights_pro_sub_6), proTextColor),
        )
    }
}
