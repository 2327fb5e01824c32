/*
 * Shows a horizontal list of notebook covers with one highlighted, and lets the user buy the
 * selected cover or create a notebook from it. The view model owns the cover list and the current
 * selection, and onCreate subscribes to its live data. A tap in the adapter forwards the cover to
 * the view model, and each new list is bound with the index the view model reports as selected.
 * The companion functions take the activity as a parameter and update its adapter or view model,
 * or act on a notebook creation result. A successful creation is announced by a broadcast and a
 * bus event before the notebook screen opens.
 */
package com.obnevio.ralverix.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imageload.AvatarLoader
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.GnomeClickHandler
import com.evernote.engine.gnome.NavigationClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.watermark.ObserverDispatcher
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.ui.ObserverAdapter
import com.obnevio.everheadset.ui.fragment.FragmentObserver
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.RalveRixActivity
import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.ralverix.bean.CreateNoteBean
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.viewmodel.CreateNoteBookResponse
import com.obnevio.ralverix.viewmodel.RalveRixCoverDetailViewModel
import com.obnevio.ralverix.viewmodel.NotebookType
import com.obnevio.rxbus.RxBus as MessageBus
import logging3.Timber as AppLogger

class RalveRixCoverDetailActivity : EvernoteFragmentActivity() {


    private val adapter: CoverDetailAdapter by lazy {
        CoverDetailAdapter()
    }
    private val viewModel: RalveRixCoverDetailViewModel by viewModels()

    override fun initToolbar() {
        mToolbar = this.findViewById(R.id.toolbar)
        mToolbar.setBackgroundColor(Color.parseColor("#fcfcfc"))
        mToolbar?.setNavigationIcon(R.drawable.ic_back_gray)
        mToolbar?.setNavigationOnClickListener(
            NavigationClickListener(this, 10)
        )
    }

    inner class CoverDetailViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    inner class CoverDetailAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null until the first setData call, so getItemCount reports 0 and nothing is bound before
         * data arrives.
         */
        private var coverList: ArrayList<CoverDetailInfo>? = null
        private var onItemSelectedListener: ((CoverDetailInfo) -> Unit)? = null
        /**
         * Index of the highlighted item; the starting value -1 matches no position, so nothing is
         * highlighted.
         */
        private var selectedPosition = -1

        override fun getItemCount(): Int {
            return coverList?.size ?: 0
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setData(
            data: ArrayList<CoverDetailInfo>,
            selectedIndex: Int
        ) {
            // The selection and the list are replaced together and then every row is rebound, so a
            // highlight from the old list never remains.
            selectedPosition = selectedIndex
            coverList = data
            notifyDataSetChanged()
        }

        fun setOnItemSelectedListener(l: (CoverDetailInfo) -> Unit) {
            onItemSelectedListener = l
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return CoverDetailViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ralverix_cover_detail_cover,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val mHolder = holder as CoverDetailViewHolder
            coverList?.let {
                val coverInfo = it[position]

                val coverBg = mHolder.itemView.findViewById<ConstraintLayout>(R.id.cover_bg)
                // Only the row at selectedPosition shows its background; every other row is set to
                // GONE explicitly because a recycled view may still be showing it.
                coverBg.visibility =
                    if (position == selectedPosition) View.VISIBLE
                    else View.GONE

                AvatarLoader.loadImage(
                    mHolder.itemView.findViewById<AppCompatImageView>(R.id.cover_img),
                    coverInfo.imageUrl.lightHigh,
                    R.drawable.ralverix_cover_placeholder
                )
                // The position is captured at bind time; this stays correct because every change
                // to the list or the selection rebinds all rows.
                mHolder.itemView.setOnClickListener {
                    onItemClick(position, coverInfo,it)
                }
            }
        }

        private fun onItemClick(
            position: Int,
            coverDetailInfo: CoverDetailInfo,
            v: View
        ) {
            // Tapping the cover that is already highlighted does nothing. Otherwise the listener
            // is told first, then the highlight moves, and a full refresh redraws both rows:
            // moving from 0 to 2 hides the background of row 0 and shows it on row 2.
            if (selectedPosition != position) {
                onItemSelectedListener?.invoke(coverDetailInfo)
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#fafafc"))
        val coverListRcv = findViewById<RecyclerView>(R.id.cover_rcv)
        coverListRcv.adapter = adapter
        // Covers scroll sideways in a single row.
        coverListRcv.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        viewModel.coverList.observe(
            this,
            ObserverAdapter(this, 1)
        )
        viewModel.selectedCover.observe(
            this,
            FragmentObserver(this, 1)
        )
        viewModel.createResult.observe(
            this,
            ObserverDispatcher(this, 4)
        )
        // A tap reaches the view model only through this listener; the adapter moves the highlight
        // itself.
        adapter.setOnItemSelectedListener {
            viewModel.selectCover(it)
        }


        val curCover = intent.getParcelableExtra<CoverDetailInfo>("key_cover_detail")
        // With no extra, -999 is used, which is not 15, 16 or 17, so the create button stays
        // active.
        val curCoverCode = curCover?.coverCode ?: -999
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "PEN_EVER: canCreateNoteBook cover=$curCoverCode")
        }
        // The sample cover has no buy button; any other code wires the button to onBuyClick with
        // the code read from the intent.
        if (curCoverCode == NotebookType.RALVERIX_NOTEBOON_TYPE_SAMPLE.id) {
            findViewById<AppCompatTextView>(R.id.buy).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.buy).setOnClickListener {
                onBuyClick(this, curCoverCode, it)
            }
        }

        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "PEN_EVER: canCreateNoteBook cover=$curCoverCode")
        }

        // covers 15, 16 and 17 cannot create a notebook from this page
        if (curCoverCode == 15 || curCoverCode == 16
                || curCoverCode == 17
        ) {
            findViewById<AppCompatTextView>(R.id.create_book).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.create_book).setOnClickListener(
                GnomeClickHandler(this, 13)
            )
        }
        // The cover from the intent, possibly null, becomes the initial selection in the view
        // model.
        val cover = intent.getParcelableExtra<CoverDetailInfo>("key_cover_detail")
        viewModel.selectCover(cover)
    }

    override fun getLayoutId(): Int = R.layout.activity_ralverix_cover_detail

    override fun isPinLockable(): Boolean = false


    companion object {
        const val INITIAL_CODE = 0

        @JvmStatic
        fun onCreateNotebookResult(
            activity: RalveRixCoverDetailActivity,
            result: CreateNoteBookResponse
        ) {
            // A failed creation does nothing here.
            if (result.status) {
                val coverInfo = CoverManager.getCoverDetail(result.coverCode)
                // Tracking depends on the book type of the created cover: a B5 book logs a confirm
                // event, and a sample book logs a sample event and updates its database record by
                // guid.
                if (coverInfo != null && coverInfo.bookId == BookType.B5.bookId) {
                    Tracker.trackEvent("yx_pen", "homepage", "new_notebook_b5_confirm", null)
                }
                val createdCoverInfo = CoverManager.getCoverDetail(result.coverCode)
                if (createdCoverInfo != null && createdCoverInfo.bookId == BookType.SAMPLE.bookId) {
                    RalveRixTracker.trackEvent(SampleNotebookTracking)
                    val guid = result.guid
                    RalveRixNotebookDatabase.execute(SampleNotebookUpdate(guid)).subscribe()
                }
                // tell other components that a pen notebook was created
                val intent = Intent("PEN_NOTEBOOK_CREATED")
                intent.putExtra("NOTEBOOK_GUID", result.guid)
                intent.putExtra("NOTEBOOK_NAME", result.name)
                // Setting the package limits the broadcast to receivers in this app.
                intent.setPackage(activity.packageName)
                activity.sendBroadcast(intent)
                // The notebook screen opens after the broadcast and the bus event; this activity
                // is not finished here.
                MessageBus.getDefault().post(CreateNoteBean())
                activity.startActivity(Intent(activity, RalveRixActivity::class.java))
            }
        }

        @JvmStatic
        fun onCoverListChanged(
            activity: RalveRixCoverDetailActivity,
            list: ArrayList<CoverDetailInfo>
        ) {
            // The highlighted index comes from the view model, so the selection carries over when
            // the list is reloaded.
            activity.adapter.setData(list, activity.viewModel.indexOfSelectedCover(list))
        }

        @JvmStatic
        fun onBuyClick(
            activity: RalveRixCoverDetailActivity,
            coverCode: Int,
            view: View
        ) {
            RalveRixTracker.trackEvent { action = "consumables_detail_buy" }
            // The purchase page uses the link of the currently selected cover, which can differ
            // from coverCode, the cover this page was opened with. With no selection no page
            // opens, but tracking still runs.
            val selected = activity.viewModel.selectedCover.value
            if (selected != null) {
                activity.startActivity(
                    WebActivity.createIntent(activity, Uri.parse(selected.purchaseLink), null)
                )
            }
            // Only codes 15, 16 and 17 log an extra product-specific event; any other code logs
            // only the generic buy event.
            when (coverCode) {
                15 -> RalveRixTracker.trackEvent(TrackC2DetailsBuyClick)
                16 -> RalveRixTracker.trackEvent(TrackNeoDetailsBuyClick)
                17 -> RalveRixTracker.trackEvent(TrackLiteDetailsBuyClick)
            }
        }

        @JvmStatic
        fun onCreateNotebookConfirmed(
            activity: RalveRixCoverDetailActivity,
            dialog: DialogInterface,
            which: Int
        ) {
            // The dialog is closed whatever the network state.
            dialog.dismiss()
            Tracker.trackEvent("yx_pen", "new_homepage_consumables", "consumables_detail_create", null)
            // When offline, only a toast is shown. Otherwise creation starts and the presenter's
            // lastTime is set to the current time.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.show(R.string.network_error)
            } else {
                activity.viewModel.createNotebook()
                RalveRixConnectPresenter.lastTime = System.currentTimeMillis()
            }
        }
    }
}
