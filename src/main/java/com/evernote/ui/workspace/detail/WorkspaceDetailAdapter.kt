/*
 * Shows a workspace's notebooks and notes in one RecyclerView list, with a header row above each
 * group that has items. DetailRows maps every adapter position to a row type and, for item rows,
 * to its notebook or note; all adapter callbacks read the current DetailRows. replaceData builds
 * new rows and diffs them against the old ones so RecyclerView animates the change, while
 * resetData swaps them silently. Item clicks flow into itemClickRelay, and the sort order lives in
 * sortOrderRelay, which the sortable header subscribes to on bind to set its label and turn its
 * arrow; both are exposed as Observables.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.NoteSortOrder
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceItem
import com.evernote.engine.gnome.ActionClickListener
import com.evernote.engine.gnome.PairedClickListener
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.DetailViewHolder.HeaderViewHolder
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.DetailViewHolder.NoteViewHolder
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.DetailViewHolder.NotebookViewHolder
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.RowType.NOTE
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.RowType.NOTEBOOK
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.RowType.NOTEBOOK_HEADER
import com.evernote.ui.workspace.detail.WorkspaceDetailAdapter.RowType.NOTE_HEADER
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.R
import app.ext.dpToPx
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Locale

internal class WorkspaceDetailAdapter(
    notebooks: List<NotebookWorkspaceItem>,
    notes: List<NoteWorkspaceItem>,
    initialOrder: NoteSortOrder,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by replaceData and resetData, so a diff can compare the old and new
     * snapshots.
     */
    private var rows = DetailRows(notebooks, notes)
    /**
     * Handed to every item row's click listener; as a PublishRelay it replays nothing, so only
     * current subscribers see a click.
     */
    private val itemClickRelay = PublishRelay.create<WorkspaceItem>()
    /**
     * Starts at initialOrder and keeps the latest value, so a header that subscribes on bind gets
     * the current order at once.
     */
    private val sortOrderRelay = BehaviorRelay.createDefault(initialOrder)

    init {
        // Stable ids let RecyclerView keep views matched across updates; getItemId supplies one
        // per row.
        setHasStableIds(true)
    }

    fun replaceData(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) {
        val oldRows = rows
        // Rows switch before dispatch because the notify calls make RecyclerView read getItemCount
        // and bind from the new rows.
        val newRows = DetailRows(notebooks, notes).also { rows = it }
        // Passing true makes DiffUtil also look for moved rows; the callback holds its own
        // references to both snapshots.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldRows.count
            }

            override fun getNewListSize(): Int {
                return newRows.count
            }

            // Any two rows of the same type count as the same item, so areContentsTheSame alone
            // decides whether a matched row is rebound.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldRows.getRowType(oldItemPosition) == newRows.getRowType(newItemPosition)
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when (oldRows.getRowType(oldItemPosition)) {
                    // The header at position 0 is the one that shows the sort control, so a header
                    // moving to or from position 0 counts as changed; other header pairs count as
                    // unchanged.
                    NOTEBOOK_HEADER, NOTE_HEADER -> oldItemPosition == newItemPosition || (oldItemPosition != 0 && newItemPosition != 0)
                    NOTEBOOK, NOTE -> oldRows.getWorkspaceItem(oldItemPosition) == newRows.getWorkspaceItem(newItemPosition)
                }
            }
        }, true)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Unlike replaceData, nothing here notifies RecyclerView of the change.
     */
    fun resetData(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) {
        rows = DetailRows(notebooks, notes)
    }

    override fun getItemCount(): Int = rows.count

    /**
     * Headers take their ordinals, 0 and 1; item rows take their item's hashCode, so equal items
     * give equal ids.
     */
    override fun getItemId(position: Int): Long {
        return when (rows.getRowType(position)) {
            NOTEBOOK_HEADER -> NOTEBOOK_HEADER.ordinal.toLong()
            NOTE_HEADER -> NOTE_HEADER.ordinal.toLong()
            NOTEBOOK, NOTE -> rows.getWorkspaceItem(position).hashCode().toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder turns this ordinal back into the RowType through values().
        return rows.getRowType(position).ordinal
    }

    fun getItemClickRelay(): Observable<WorkspaceItem> = itemClickRelay

    fun getSortOrderRelay(): Observable<NoteSortOrder> = sortOrderRelay

    /**
     * Relies on onCreateViewHolder having built the holder class that matches this position's row
     * type, so the casts to NoteWorkspaceItem and NotebookWorkspaceItem hold.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as DetailViewHolder
        val rowType = rows.getRowType(position)
        // A header is sortable if it is the notebook header or if there are no notebooks, so the
        // note header is then first; a note header under notebooks gets no sort control. Notes are
        // always the final group, so the last note sits at count - 1. With 2 notebooks and 3
        // notes, count is 7 and the last notebook is at 7 - 3 - 2 = 2.
        when (holder) {
            is HeaderViewHolder -> holder.bind(
                rowType,
                rowType == NOTEBOOK_HEADER || rows.notebookHeaderPosition < 0,
                sortOrderRelay
            )
            is NoteViewHolder -> holder.bind(
                rows.getWorkspaceItem(position) as NoteWorkspaceItem,
                itemClickRelay,
                position == rows.count - 1
            )
            // Without notes there is no note header after the notebooks
            is NotebookViewHolder -> holder.bind(
                rows.getWorkspaceItem(position) as NotebookWorkspaceItem,
                itemClickRelay,
                position == rows.count - rows.noteCount - (if (rows.noteCount > 0) 2 else 1)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowType = RowType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(rowType.layout, parent, false)
        return when (rowType) {
            // Both header types share one holder class and layout; bind sets the title from the
            // row type.
            RowType.NOTEBOOK_HEADER -> HeaderViewHolder(view)
            NOTEBOOK -> NotebookViewHolder(view)
            NOTE_HEADER -> HeaderViewHolder(view)
            NOTE -> NoteViewHolder(view)
        }
    }

    /**
     * The ordinal serves as both the view type and the header item id.
     */
    enum class RowType(@LayoutRes val layout: Int) {
        NOTEBOOK_HEADER(R.layout.workspace_header_item),
        NOTE_HEADER(R.layout.workspace_header_item),
        NOTEBOOK(R.layout.workspace_notebook_item),
        NOTE(R.layout.workspace_note_item),
    }

    /**
     * Lays out positions as notebook header, notebooks, note header, notes, and omits a header and
     * its group when that list is empty.
     */
    private class DetailRows(
        private val notebooks: List<NotebookWorkspaceItem>,
        private val notes: List<NoteWorkspaceItem>
    ) {
        /**
         * Read by onBindViewHolder to place the last notebook row.
         */
        val noteCount = notes.size
        val notebookHeaderPosition: Int
        private val noteHeaderPosition: Int
        val count: Int

        init {
            // With 2 notebooks and 3 notes: notebook header 0, notebooks 1 to 2, note header 3,
            // notes 4 to 6, count 7.
            var currentPosition = 0
            if (notebooks.isNotEmpty()) {
                notebookHeaderPosition = currentPosition++
                currentPosition += notebooks.size
            } else {
                // A position of -1 never matches a real position, so an empty group gets no
                // header.
                notebookHeaderPosition = -1
            }
            if (notes.isNotEmpty()) {
                noteHeaderPosition = currentPosition++
                currentPosition += notes.size
            } else {
                noteHeaderPosition = -1
            }
            count = currentPosition
        }

        fun getWorkspaceItem(position: Int): WorkspaceItem {
            return when (getRowType(position)) {
                // Notebooks only exist with their header at 0, so position 1 is notebooks[0].
                NOTEBOOK -> notebooks[position - 1]
                NOTE -> {
                    val offset = if (notebooks.isNotEmpty()) {
                        // Skips the notebook header, the notebooks and the note header: with 2
                        // notebooks, position 4 gives 4 - 2 - 2 = 0.
                        position - 2 - notebooks.size
                    } else {
                        position - 1
                    }
                    notes[offset]
                }
                else -> {
                    // Header rows carry no item.
                    throw IndexOutOfBoundsException("Position $position, notebooks size ${notebooks.size}, notes size ${notes.size}")
                }
            }
        }

        fun getRowType(position: Int): RowType {
            // Header positions are checked first; an empty group has header -1 and an empty range
            // from 0 until 0, so it never claims another group's rows. Positions outside count
            // throw NotImplementedError.
            return when (position) {
                notebookHeaderPosition -> RowType.NOTEBOOK_HEADER
                noteHeaderPosition -> NOTE_HEADER
                in (noteHeaderPosition + 1) until (noteHeaderPosition + 1 + notes.size) -> NOTE
                in (notebookHeaderPosition + 1) until (notebookHeaderPosition + 1 + notebooks.size) -> NOTEBOOK
                else -> throw NotImplementedError()
            }
        }
    }

    sealed class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        class HeaderViewHolder(view: View) : DetailViewHolder(view) {
            private val titleView: TextView = itemView.findViewById(R.id.title)
            private val sortOrderView: TextView = itemView.findViewById(R.id.sort_order)
            private val arrowView: ImageView = itemView.findViewById(R.id.down_arrow)
            /**
             * Subscription of the current bind, kept so the next bind can end it.
             */
            private var sortOrderDisposable: Disposable? = null

            fun bind(
                rowType: RowType,
                sortable: Boolean,
                orderRelay: BehaviorRelay<NoteSortOrder>
            ) {
                // Only the two header row types are valid here.
                when (rowType) {
                    RowType.NOTEBOOK_HEADER -> titleView.setText(R.string.notebooks)
                    RowType.NOTE_HEADER -> titleView.setText(R.string.notes)
                    else -> throw IllegalArgumentException()
                }
                // Label and arrow show or hide together.
                sortOrderView.visibility = if (sortable) View.VISIBLE else View.GONE
                arrowView.visibility = if (sortable) View.VISIBLE else View.GONE
                // Holders are recycled, so the earlier subscription is ended before a new one
                // starts and only one keeps updating these views.
                sortOrderDisposable?.dispose()
                sortOrderDisposable = null
                if (sortable) {
                    arrowView.setOnClickListener(ActionClickListener(orderRelay, 5))
                    // A 180° turn takes 200 ms; the arrow rests at 180 for UPDATED_ASC and at 0
                    // for UPDATED_DESC.
                    val animationDuration = 200L
                    val halfRotationDegrees = 180f
                    val fullRotationDegrees = 360f
                    // The BehaviorRelay emits the current order on subscribe, so the label and
                    // arrow are set right away.
                    sortOrderDisposable = orderRelay.subscribe { order ->
                        when (order) {
                            NoteSortOrder.UPDATED_ASC -> {
                                sortOrderView.setText(R.string.recently_updated)
                                // At rotation 90, |180 - 90| % 180 = 90, so the animation runs 200
                                // - 100 = 100 ms.
                                val degreesLeft =
                                    Math.abs(halfRotationDegrees - arrowView.rotation) % halfRotationDegrees
                                val remainingDuration =
                                    animationDuration - (degreesLeft / halfRotationDegrees * animationDuration).toLong()
                                arrowView.animate().rotation(halfRotationDegrees)
                                    .setDuration(remainingDuration)
                                    .start()
                            }
                            NoteSortOrder.UPDATED_DESC -> {
                                sortOrderView.setText(R.string.recently_updated)
                                // A rotation past 180, say 270, becomes -90, so the turn to 0
                                // covers 90 degrees rather than 270.
                                if (arrowView.rotation % fullRotationDegrees > halfRotationDegrees) {
                                    arrowView.rotation =
                                        arrowView.rotation % fullRotationDegrees - fullRotationDegrees
                                }
                                // At -90, (-90 + 360) % 180 = 90, giving 200 - 100 = 100 ms; any
                                // other order leaves label and arrow unchanged.
                                val degreesLeft =
                                    (arrowView.rotation + fullRotationDegrees) % halfRotationDegrees
                                val remainingDuration =
                                    animationDuration - (degreesLeft / halfRotationDegrees * animationDuration).toLong()
                                arrowView.animate().rotation(0f).setDuration(remainingDuration)
                                    .start()
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }

        class NotebookViewHolder(view: View) : DetailViewHolder(view) {

            private val context = itemView.context
            private val titleView: TextView = itemView.findViewById(R.id.title)
            private val descriptionView: TextView = itemView.findViewById(R.id.description)
            private val noteCountView = itemView.findViewById<TextView>(R.id.textView_note_count)
            private val dividerView: View = itemView.findViewById(R.id.divider)

            /**
             * The count text is built by string concatenation rather than from a resource.
             */
            @SuppressLint("SetTextI18n")
            fun bind(
                notebook: NotebookWorkspaceItem,
                relay: PublishRelay<WorkspaceItem>,
                isLast: Boolean
            ) {
                itemView.setOnClickListener(PairedClickListener(relay, notebook, 2))
                titleView.text = notebook.name
                // Shown in parentheses, e.g. "(3)" for three notes.
                noteCountView.text = "(${notebook.notes.size})"
                // A negative updatedOn hides the date line.
                if (notebook.updatedOn >= 0L) {
                    // Numeric date with year, uppercased in the default locale.
                    descriptionView.text = DateUtils.formatDateTime(
                        context,
                        notebook.updatedOn,
                        DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
                    ).uppercase(Locale.getDefault())
                    descriptionView.visibility = View.VISIBLE
                } else {
                    descriptionView.visibility = View.GONE
                }
                // Both branches set divider and padding because a reused holder must drop the
                // state of its last row.
                if (isLast) {
                    dividerView.visibility = View.GONE
                    itemView.setPadding(0, context.dpToPx(16), 0, context.dpToPx(16))
                } else {
                    dividerView.visibility = View.VISIBLE
                    itemView.setPadding(0, context.dpToPx(16), 0, 0)
                }
            }
        }

        /**
         * Binds like the notebook row, but with no note count.
         */
        class NoteViewHolder(view: View) : DetailViewHolder(view) {

            private val context = itemView.context
            private val titleView: TextView = itemView.findViewById(R.id.title)
            private val descriptionView: TextView = itemView.findViewById(R.id.description)
            private val dividerView: View = itemView.findViewById(R.id.divider)

            fun bind(
                note: NoteWorkspaceItem,
                relay: PublishRelay<WorkspaceItem>,
                isLast: Boolean
            ) {
                itemView.setOnClickListener(WorkspaceClickListener(relay, note, 0))
                titleView.text = note.name
                if (note.updatedOn >= 0L) {
                    descriptionView.text = DateUtils.formatDateTime(
                        context,
                        note.updatedOn,
                        DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
                    ).uppercase(Locale.getDefault())
                    descriptionView.visibility = View.VISIBLE
                } else {
                    descriptionView.visibility = View.GONE
                }
                if (isLast) {
                    dividerView.visibility = View.GONE
                    itemView.setPadding(0, context.dpToPx(16), 0, context.dpToPx(16))
                } else {
                    dividerView.visibility = View.VISIBLE
                    itemView.setPadding(0, context.dpToPx(16), 0, 0)
                }
            }
        }
    }
}
