/*
 * A RecyclerView that lays out AI assistant entries in a four-column grid: entries without
 * scenario data become full-width title rows, and the rest become icon tiles. The first call to
 * setup builds the layout manager, adapter and spacing decoration. Later calls only swap the
 * adapter's list and refresh it. A tile click goes to clickListener and logs an analytics event.
 * In select mode it then moves the highlighted position and rebinds every row.
 */
package com.obnevio.peltelio.ai.view

import app.image.ServiceLevel
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.util.AccountUtils
import com.evernote.util.LocaleUtils2
import com.obnevio.R
import com.obnevio.task.calendar.day.processor.trackEvent
import com.evernote.ui.helper.DisplayUtils as DensityUtils

class AiAssistantRecyclerView : RecyclerView {

    interface ItemClickListener {
        fun onItemClick(model: AiAssistantUiModel, position: Int)
    }

    /**
     * When mIsShowSelectMode is true, the tile at mSelectedPosition gets the focus background; -1
     * matches no position, so nothing is highlighted.
     */
    var mIsShowSelectMode = false
    var mSelectedPosition = -1

    /**
     * The setter also pushes the listener into an existing adapter, so a listener assigned after
     * setup still reaches the clicks; one assigned before setup is handed over through the adapter
     * constructor.
     */
    var clickListener: ItemClickListener? = null
        set(value) {
            field = value
            val adapter = adapter
            if (adapter is AiAssistantAdapter) {
                adapter.clickListener = value
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    @SuppressLint("NotifyDataSetChanged")
    fun setup(uiModels: List<AiAssistantUiModel>) {
        // This branch runs only on the first call, while no adapter is attached.
        if (adapter == null) {
            val layoutManager = GridLayoutManager(context, 4)
            // Title rows (view type 1) fill all 4 columns and tiles take 1 each, so a title
            // followed by 6 tiles lays out as one full row, then rows of 4 and 2.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The adapter is read at lookup time, and by then it has been assigned a few
                    // lines below.
                    val itemViewType = adapter?.getItemViewType(position)
                    return if (itemViewType == 1) {
                        4
                    } else {
                        1
                    }
                }
            }
            this.layoutManager = layoutManager
            adapter = AiAssistantAdapter(uiModels, clickListener)
            // The decoration is added only on this first pass; adding it on every setup call would
            // stack the spacing offsets.
            addItemDecoration(GridSpaceItemDecoration(4, DensityUtils.dpToPx(context, 10.0f)))
        } else {
            (adapter as? AiAssistantAdapter)?.apply {
                items = uiModels
            }
            adapter?.notifyDataSetChanged()
        }
        // Each setup call scrolls back to the top.
        scrollToPosition(0)
    }

    // 定义RecyclerView的适配器
    inner class AiAssistantAdapter(
        var items: List<AiAssistantUiModel>,
        var clickListener: ItemClickListener?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Being lazy, the locale is checked once per adapter on the first bind; a later locale
         * change is not seen by this adapter.
         */
        private val isChineseLocale: Lazy<Boolean> = lazy { LocaleUtils2.isChinese() }
        override fun getItemCount(): Int = items.size

        /**
         * The type depends only on whether scenarioItemData is null, and it must match the span
         * lookup and onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return if (items[position].scenarioItemData == null) {
                1
            } else {
                2
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is TitleViewHolder) {
                val item = items[position]
                holder.titleTextView.text = if (isChineseLocale.value) {
                    item.text
                } else {
                    item.enText
                }
            } else if (holder is ItemViewHolder) {
                val item = items[position]
                Glide.with(holder.itemView.context)
                    .load(item.scenarioItemData?.icon)
                    .into(holder.imageView)

                holder.textView.text = if (isChineseLocale.value) {
                    item.text
                } else {
                    item.enText
                }

                // The focus background is shown only in select mode, on the selected position.
                if (mIsShowSelectMode && mSelectedPosition == position) {
                    holder.frameLayout.setBackgroundResource(R.drawable.background_item_ai_assistant_focus)
                } else {
                    holder.frameLayout.setBackgroundResource(R.drawable.background_item_ai_assistant)
                }

                // The paywall badge shows only when paywall is exactly true; a null scenario hides
                // it.
                holder.proAccountIcon.visibility = if (item.scenarioItemData?.paywall == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_assistant_title_layout, parent, false)
                TitleViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_assistant_layout, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.title_text_view)
    }

    // 定义RecyclerView的ViewHolder
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val textView: TextView = view.findViewById(R.id.text_view)
        val frameLayout: FrameLayout = view.findViewById(R.id.fl_img)
        val proAccountIcon: TextView = view.findViewById(R.id.pro_account_icon)

        init {
            view.setOnClickListener(this)
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onClick(view: View) {
            // bindingAdapterPosition is NO_POSITION while the holder is being removed or updated,
            // so such clicks are ignored.
            val position = this.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val item = (bindingAdapter as AiAssistantAdapter).items[position]
                (bindingAdapter as? AiAssistantAdapter)?.clickListener?.onItemClick(item, position)

                // Type 3 logs help_me_write, and other scenarios log help_me_improve except
                // "translation"; a missing scenario name is logged as an empty string.
                if (item.scenarioItemData?.type == 3) {
                    trackEvent("help_me_write", item.scenarioItemData?.scenarioName ?: "")
                } else {
                    if ("translation" != item.scenarioItemData?.scenarioName) {
                        trackEvent("help_me_improve", item.scenarioItemData?.scenarioName ?: "")
                    }
                }

                // runCatching is inline, so the return below exits onClick itself. For a paywalled
                // item and an account below PRO, the listener and event have already fired but the
                // selection does not move. If the account lookup throws, the error is swallowed
                // and selection proceeds.
                runCatching {
                    val accountManager = AccountUtils.accountManager()
                    val userLevel = accountManager.account.info().serviceLevel

                    if (ServiceLevel.PRO.value > userLevel.value) {
                        // 免费用户
                        if (item.scenarioItemData?.paywall == true) {
                            return
                        }
                    }
                }

                // A full refresh rebinds every tile, so the old highlight is cleared and the new
                // one is drawn.
                if (mIsShowSelectMode) {
                    mSelectedPosition = position
                    bindingAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
