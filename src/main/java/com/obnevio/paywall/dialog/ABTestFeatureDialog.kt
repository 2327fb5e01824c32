/*
 * Shows a full-screen dialog that lists features in a vertical list, built from a
 * FeatureDialogArgs holder given at construction. The lifecycle callbacks lock the host activity
 * to portrait while the dialog is resumed, then restore the orientation recorded in onAttach when
 * it stops. onViewCreated sizes and colours the window, sets an optional bitmap background, fills
 * the header and passes the lists to FeatureAdapter. The adapter shows the main features, then an
 * optional "more" title row with extra features, then an optional footer that dismisses the dialog
 * when tapped.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.ViewUtils
import com.obnevio.R
import com.obnevio.library.view.RcvVerticalDecoration
import com.obnevio.paywall.model.FeatureInfo
import app.helper.CommonUtils
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ABTestFeatureDialog(val args: FeatureDialogArgs) : DialogFragment() {

    /**
     * The fragment framework recreates fragments through a no-arg constructor, so a recreated
     * dialog gets default args: empty texts, null lists, no bitmap and no callback.
     */
    constructor() : this(FeatureDialogArgs())

    /**
     * index is the RecyclerView view type that getItemViewType returns and onCreateViewHolder
     * switches on.
     */
    enum class FeatureItemType(val index: Int) {
        NORMAL(1), MORE_DATA_TITLE(2), FOOTER(3)
    }

    /**
     * Mutable holder the caller fills before the dialog is created. A value of -1 in topIconRes or
     * footerTextColorRes keeps the layout's default, and a blank description hides the subtitle.
     */
    class FeatureDialogArgs {
        var title: String = ""
        var description: String = ""
        var topIconRes: Int = -1
        /**
         * When true, a title row and then moreFeatures follow the main features in the list.
         */
        var hasMoreFeatures: Boolean = false
        var features: ArrayList<FeatureInfo>? = null
        var moreFeatures: ArrayList<FeatureInfo>? = null
        var bitmap: Bitmap? = null
        var showFooter: Boolean = false
        var footerText: String = ""
        var footerTextColorRes: Int = -1
        var onMoreClick: (() -> Unit)? = null
        var moreTitle: String = "" // 更多title

    }

    /**
     * The orientation the host activity requested before the dialog attached, put back in onStop.
     */
    private var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            originalOrientation = context.requestedOrientation
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DIALOG_STYLE, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ab_test_feature_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        // Forces portrait on every resume; the check avoids setting a value that is already in
        // place.
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Undoes the portrait lock from onResume, so the activity goes back to the orientation it
        // had in onAttach.
        if (activity?.requestedOrientation != originalOrientation) {
            activity?.requestedOrientation = originalOrientation
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            // Stretches the window to full screen and clears translucent status so that, with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the statusBarColor and navigationBarColor set
            // below are drawn.
            window!!.apply {
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                attributes = params
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                val statusBarColorId = resources.getColor(R.color.white)
                navigationBarColor = Color.BLACK
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 and gives dark icons on the
                // white bar; earlier versions keep light icons, so they get a gray bar instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarColor = statusBarColorId
                    decorView.systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    statusBarColor = resources.getColor(R.color.redesign_color_gray)
                }
            }
        }
        // Without a bitmap the layout's own background stays. If the view is gone before the
        // drawable arrives, the view?. call skips setting it.
        val bitmap = args.bitmap
        if (bitmap != null) {
            // Prepare the background off the main thread, apply it on the main thread
            Observable.create<BitmapDrawable> { emitter ->
                emitter.onNext(BitmapDrawable(resources, bitmap))
                emitter.onComplete()
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { drawable ->
                        this.view?.background = drawable
                    }
        }

        val topIcon = requireView().findViewById<AppCompatImageView>(R.id.top_icon)

        // -1 means no icon was given, so the layout's image is kept.
        if (args.topIconRes != -1) {
            ViewUtils.setImageRes(topIcon, args.topIconRes)
        }

        requireView().findViewById<AppCompatTextView>(R.id.top_title).text = args.title
        // Blank covers empty and whitespace-only text; GONE removes the subtitle so it takes no
        // space.
        if (args.description.isBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.top_desc).visibility = View.GONE

        } else {
            requireView().findViewById<AppCompatTextView>(R.id.top_desc).text = args.description
        }


        // Args are read once here; the adapter keeps its own references to these values.
        featureAdapter = FeatureAdapter(
                args.features,
                args.hasMoreFeatures,
                args.moreFeatures,
                args.moreTitle,
                args.showFooter,
                args.footerText,
                args.footerTextColorRes,
                args.onMoreClick
        )

        val rcvFeature = requireView().findViewById<RecyclerView>(R.id.rcv_feature)
        rcvFeature.layoutManager = LinearLayoutManager(rcvFeature.context)
        // Puts a 20dp gap between rows, also above the first row, and 30dp below the last row.
        val spaceDecoration =
                RcvVerticalDecoration(CommonUtils.dpToPx(rcvFeature.context, 20f), 0)
        spaceDecoration.setApplyFirstTop(true)
        spaceDecoration.setLastBottomOverride(CommonUtils.dpToPx(rcvFeature.context, 30f))
        spaceDecoration.setApplyLastBottom(true)

        rcvFeature.addItemDecoration(spaceDecoration)
        rcvFeature.adapter = featureAdapter
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

    }

    /**
     * Positions form one flat list: main features, then the title row and moreFeatures if
     * hasMoreFeatures, then one footer row if showFooter.
     */
    inner class FeatureAdapter constructor(
            private val features: ArrayList<FeatureInfo>?,
            private val hasMoreFeatures: Boolean,
            private val moreFeatures: ArrayList<FeatureInfo>?,
            private val moreTitle: String,
            private val showFooter: Boolean,
            footerText: String,
            private val footerTextColorRes: Int,
            private val onMoreClick: (() -> Unit)?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class FeatureViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Example: 3 features, hasMoreFeatures with 2 more, footer shown gives 3 + 1 + 2 + 1 = 7
         * rows; without more features it is 3 + 1 = 4. A null list counts as 0.
         */
        override fun getItemCount(): Int {
            return if (hasMoreFeatures) {
                val size = features?.size ?: 0
                val moreSize = moreFeatures?.size ?: 0
                val footerCount = if (showFooter) 1 else 0
                size + 1 + moreSize + footerCount
            } else {
                val size = features?.size ?: 0
                val footerCount = if (showFooter) 1 else 0
                0 + size + footerCount
            }
        }

        /**
         * With 3 features and 2 more: positions 0–2 are NORMAL, 3 is the title, 4–5 are NORMAL and
         * 6 is the footer (3 + (2 + 1)). The title row is only detected when features is non-null.
         */
        override fun getItemViewType(position: Int): Int {
            if (hasMoreFeatures) {
                if ((features != null) && (position == features.size)) {
                    return FeatureItemType.MORE_DATA_TITLE.index
                }
            }
            if (showFooter) {
                val size = features?.size ?: 0
                val moreSize = if (hasMoreFeatures) {
                    (moreFeatures?.size ?: 0) + 1
                } else {
                    0
                }
                if (size + moreSize == (position)) {
                    return FeatureItemType.FOOTER.index
                }
            }
            return FeatureItemType.NORMAL.index
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates FeatureViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as FeatureViewHolder
            // All binding sits inside this block, so when features is null no row gets its data.
            features?.let { list ->
                if (getItemViewType(position) == FeatureItemType.NORMAL.index) {
                    val item: FeatureInfo?
                    if (hasMoreFeatures) {
                        // Positions past the title row map into moreFeatures by subtracting the
                        // main size and the title; with 3 features, position 4 gives index 0.
                        // position == list.size is the title, so it never reaches this branch.
                        item = if (position > list.size) {
                            moreFeatures?.get(position - list.size - 1)
                        } else {
                            list[position]
                        }
                    } else {
                        item = list[position]
                    }
                    item?.let {
                        holder.itemView.findViewById<ImageView>(R.id.iv_logo).setImageResource(it.url)
                        holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                        // Visibility is set in both branches because recycled holders may carry
                        // the previous item's state.
                        if (it.desc.isBlank()) {
                            holder.itemView.findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_desc).text = it.desc
                        }

                    }
                    // The badge is hidden both when the item is null and when isNew is false.
                    holder.itemView.findViewById<TextView>(R.id.tv_feature_new).visibility = if (item?.isNew ?: false) View.VISIBLE else View.GONE
                } else if (getItemViewType(position) == FeatureItemType.MORE_DATA_TITLE.index) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.title).text = moreTitle
                } else {
                    // Footer row: the text is always set, and the colour only when a resource was
                    // given.
                    holder.itemView.findViewById<TextView>(R.id.footer_text).text = args.footerText

                    if (footerTextColorRes != -1) {
                        holder.itemView.findViewById<TextView>(R.id.footer_text).setTextColor(
                                this@ABTestFeatureDialog.resources.getColor(
                                        footerTextColorRes
                                )
                        )
                    }

                    // A tap anywhere on the footer row closes the dialog.
                    holder.itemView.setOnClickListener {
                        dismiss()
                    }
                }
            }
        }

        /**
         * Any view type other than NORMAL or MORE_DATA_TITLE gets the footer layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            when (viewType) {
                FeatureItemType.NORMAL.index -> {
                    return FeatureViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                    R.layout.item_ab_test_feature,
                                    parent,
                                    false
                            )
                    )
                }
                FeatureItemType.MORE_DATA_TITLE.index -> {
                    return FeatureViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                    R.layout.item_ab_test_more_title,
                                    parent,
                                    false
                            )
                    )
                }
                else -> {
                    return FeatureViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                    R.layout.item_feature_footer,
                                    parent,
                                    false
                            )
                    )
                }
            }

        }
    }

    /**
     * Assigned in onViewCreated and null before that.
     */
    private var featureAdapter: FeatureAdapter? = null

    companion object {
        /**
         * Used with the fullscreen style in onCreate.
         */
        const val DIALOG_STYLE = DialogFragment.STYLE_NORMAL
    }
}
