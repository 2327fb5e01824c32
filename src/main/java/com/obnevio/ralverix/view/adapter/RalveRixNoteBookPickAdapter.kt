/*
 * Shows notebook pages as thumbnails with a select button, allowing at most 10 selected pages.
 * Binding resets the page view, sets the selection mark from selectedPages, and renders the page's
 * dots into a fresh DrawView, first querying the database when the bean holds no dots. Rendering
 * finishes in a drawPageWithCache callback that attaches the view, repositions and rotates it for
 * some book types, and hides the progress text. Selection changes are reported through
 * onPageSelected. The adapter reads selectedPages but never changes it, so the marks set on rebind
 * and the limit check reflect whatever the list's owner stores there.
 */
package com.obnevio.ralverix.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.PageDrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.PenDotSession
import com.obnevio.ralverix.util.ScreenRotation
import com.obnevio.ralverix.util.drawPageWithCache
import com.obnevio.ralverix.view.holder.RalveRixNoteBookPickHolder
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RalveRixNoteBookPickAdapter(
    private val pages: List<RalveRixNoteBookPageBean>,
    private val selectedPages: ArrayList<String>,
    val paperType: Int,
    private val onPageSelected: (Boolean, String, Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the button's selected flag and the check mark in step. The button flag is what
     * onPageClick reads as the current state.
     */
    private fun updateSelection(holder: RalveRixNoteBookPickHolder, select: Boolean) {
        holder.selectButton.isSelected = select
        holder.selectedMark.visibility =
            if (select) View.VISIBLE else View.INVISIBLE
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pickHolder = holder as RalveRixNoteBookPickHolder
        val pageDrawBean = pages[position]
        pickHolder.pageDrawView.apply {
            // A recycled holder may still show an earlier page, so the progress text is shown
            // again and the old drawing is removed before the new one loads.
            if (tvProgress.visibility != View.VISIBLE) {
                tvProgress.visibility = View.VISIBLE
            }
            drawOfflineContainer.removeAllViews()
            tvPageNum.setBackgroundResource(R.drawable.ralverix_page_number_layout)
        }.also {
            // init selection indicator
            updateSelection(pickHolder, selectedPages.contains(pageDrawBean.pageGuid))
            pickHolder.selectButton.visibility = View.VISIBLE
            pickHolder.selectButton
                .setOnClickListener { view -> onPageClick(pickHolder, this, it, pageDrawBean, view) }
            it.setPage(paperType, ConvertMode.NOTEBOOK_LIST, pageDrawBean.pageId)
            val newDrawView = DrawView(it.context)
            newDrawView.resetScreen(paperType, ConvertMode.NOTEBOOK_LIST)
            // The same position is tagged on the new DrawView and on the container. The render
            // callback compares these tags, so a result that arrives after the holder has been
            // rebound to another position is dropped.
            newDrawView.tag = position
            it.drawOfflineContainer.tag = position
            // A bean without dots first runs the database query on an io thread and continues on
            // the main thread. A bean that already has dots renders right away.
            if (pageDrawBean.mDotsBeanList.isEmpty()) {
                RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(
                    pageDrawBean.notebookGuid,
                    pageDrawBean.pageId,
                    pageDrawBean.pageGuid
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onDrawViewReady(this, newDrawView, pickHolder, pageDrawBean) }
            } else {
                loadDots(newDrawView, pickHolder, pageDrawBean)
            }
        }
    }

    /**
     * Packs the bean's dots and identifiers into a PenDotSession and hands it to
     * drawPageWithCache, with a callback that receives the rendered DrawView.
     */
    internal fun loadDots(
        pageDrawView: DrawView,
        holder: RalveRixNoteBookPickHolder,
        pageDrawBean: RalveRixNoteBookPageBean
    ) {
        PenDotSession().apply {
            dotData = pageDrawBean.mDotsBeanList
            noteBookGuid = pageDrawBean.notebookGuid
            pageGuid = pageDrawBean.pageGuid
            page = pageDrawBean.pageId
        }.also {
            drawPageWithCache(
                pageDrawView,
                it,
                { drawView: DrawView ->
                    holder.pageDrawView.run {
                        // Tags are compared as strings. On a mismatch the holder is left
                        // untouched, including its visible progress text.
                        if (drawView.tag.toString() == drawOfflineContainer.tag.toString()) {
                            drawOfflineContainer.removeAllViews()
                            drawOfflineContainer.addView(drawView)
                            // Only EVER_BOARD, EVER_BOARD_PRO and B5 covers get the overlay
                            // repositioned and rotated. Other types, and a paperType with no cover
                            // detail, keep the default layout.
                            if (CoverManager.getCoverDetail(paperType)?.bookId == BookType.EVER_BOARD.bookId || CoverManager.getCoverDetail(
                                    paperType
                                )?.bookId == BookType.EVER_BOARD_PRO.bookId
                            ) {
                                applyRotation(this@RalveRixNoteBookPickAdapter, holder, pageDrawBean.degreeRotation)
                            } else if (CoverManager.getCoverDetail(paperType)?.bookId == BookType.B5.bookId) {
                                applyRotation(this@RalveRixNoteBookPickAdapter, holder, pageDrawBean.degreeRotation)
                            }
                            // The container is shown and the progress text hidden only after the
                            // drawing is attached.
                            drawOfflineContainer.postInvalidate()
                            drawOfflineContainer.visibility = View.VISIBLE
                            tvProgress.visibility = View.GONE
                        }
                    }
                }
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.ralverix_notebook_item, parent, false)
        return RalveRixNoteBookPickHolder(view)
    }

    companion object {
        @JvmStatic
        private fun applyRotation(
            instance: RalveRixNoteBookPickAdapter,
            holder: RalveRixNoteBookPickHolder,
            rotation: Int
        ) {
            // Maps the stored rotation value to a ScreenRotation. An unknown value falls back to
            // ROTATION_0, and that enum's angle is what reaches positionOverlay.
            val rotationEnum =
                ScreenRotation.values().find { it.rotationType == rotation }
                    ?: ScreenRotation.ROTATION_0
            val context = holder.pageDrawView.context
            // Margins and pixel size both come from the paper info for this adapter's paperType.
            // cardViewRoot is the view that gets sized, and pageContainer is the one moved and
            // rotated.
            val dimens = PaperInfoCache.get(instance.paperType)
                .computeMargins(context)
            RalveRixViewHelper.positionOverlay(
                dimens,
                PaperInfoCache.get(instance.paperType).getPixelSize(context),
                instance.paperType,
                rotationEnum.angle, holder.pageDrawView.cardViewRoot, holder.pageDrawView.pageContainer
            )
        }

        @JvmStatic
        private fun onPageClick(
            holder: RalveRixNoteBookPickHolder,
            adapter: RalveRixNoteBookPickAdapter,
            ui: PageDrawView,
            pageDrawBean: RalveRixNoteBookPageBean,
            view: View
        ) {
            // There are four cases. A selected page is deselected. An empty selection always
            // accepts the page. With 10 or more guids in selectedPages, a toast shows and nothing
            // is reported. Otherwise the page is selected. For example, with 10 entries, tapping
            // an unselected page only shows the toast, but tapping a selected one still deselects
            // it.
            if (holder.selectButton.isSelected) {
                adapter.updateSelection(holder, false)
            } else if (adapter.selectedPages.isEmpty()) {
                adapter.updateSelection(holder, true)
            } else if (adapter.selectedPages.size >= 10) {
                Toast.makeText(
                    ui.context, String.format(
                        ui.context.getString(R.string.favorite_select_limit_tip),
                        "10"
                    ), Toast.LENGTH_SHORT
                ).show()
                return
            } else {
                adapter.updateSelection(holder, true)
            }
            // Reports the button state after the change, so the listener learns whether the page
            // was added or removed.
            adapter.onPageSelected(
                holder.selectButton.isSelected,
                pageDrawBean.pageGuid.orEmpty(),
                pageDrawBean.pageId
            )
        }

        @JvmStatic
        private fun onDrawViewReady(
            it: RalveRixNoteBookPickAdapter,
            drawView: DrawView,
            pickHolder: RalveRixNoteBookPickHolder,
            pageDrawBean: RalveRixNoteBookPageBean
        ) {
            // Runs on the main thread because of observeOn, and renders the bean's dots.
            it.loadDots(drawView, pickHolder, pageDrawBean)
        }
    }
}
