/*
 * Binds a note's versions into a RecyclerView with a header row at position 0, so versions[i] is
 * shown at position i + 1 and the last row is normally a footer. With no versions the count is 2,
 * and position 1 becomes an empty placeholder that shows a network-error or empty message, while
 * the header is hidden. showLoading, showLoadMore and showLoadOver swap the footer text and rebind
 * only the last row. Version rows show a formatted timestamp, a latest tag on the first version,
 * an optional recovered-from date parsed from JSON, and a horizontal strip of user portraits. A
 * tap passes the row's adapter position to the ItemClickListener.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.obnevio.R
import com.evernote.ui.note.RtePortraitLayoutManager as PortraitLayoutManager
import com.obnevio.utils.DarkModeUtils
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read directly on every count and bind, so any change to it needs a matching notify call
     * before the list shows it.
     */
    var versions: MutableList<NoteVersion> = ArrayList()
    private var listener: ItemClickListener? = null
    /**
     * Footer label, starting as load-more; it is written into the footer each time the last row is
     * bound.
     */
    private var footerText = context.resources.getString(R.string.note_history_load_more)

    /**
     * One formatter, shared by the item titles and the recovered-from dates, using the device
     * locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Always two more than the version count: the header plus either the footer or, when the list
     * is empty, the placeholder.
     */
    override fun getItemCount() = versions.size + 2

    // 1: header, 2: version item, 3: empty placeholder, 4: footer
    override fun getItemViewType(position: Int): Int {
        // Types are 0 header, 1 version, 2 empty placeholder and 3 footer. With no versions (count
        // 2), position 1 matches the empty case before the footer check, so no footer row exists.
        // With three versions (count 5), positions 1 to 3 are versions and 4 is the footer.
        return when {
            position == 0 -> 0
            position == 1 && itemCount == 2 -> 2
            position == itemCount - 1 -> 3
            else -> 1
        }
    }

    fun setListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    fun getListener() = listener

    /**
     * Setting the text alone changes nothing on screen until the last row is rebound. With no
     * versions the last row is the empty placeholder, so the new footer text is not shown.
     */
    fun showLoading() {
        footerText = context.resources.getString(R.string.note_history_loading)
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadMore() {
        footerText = context.resources.getString(R.string.note_history_load_more)
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadOver() {
        footerText = context.resources.getString(R.string.note_history_load_over)
        notifyItemChanged(itemCount - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                holder as ViewHeaderHolder
                // The header is visible only when at least one version exists.
                if (itemCount == 2) {
                    holder.header.visibility = View.GONE
                } else {
                    holder.header.visibility = View.VISIBLE
                }
            }
            2 -> {
                holder as ViewEmptyHolder
                // Alpha is set on both branches because holders are recycled and must not keep an
                // earlier value.
                if (DarkModeUtils.isDarkMode()) {
                    holder.image.alpha = 0.2f
                } else {
                    holder.image.alpha = 1.0f
                }
                // Network state is checked at bind time, so the message switches only when this
                // row is rebound.
                if (DisplayUtils.isNetworkUnreachable(context)) {
                    holder.text.text = context.getString(R.string.note_history_list_network_error)
                } else {
                    holder.text.text = context.getString(R.string.note_history_load_empty)
                }
            }
            3 -> {
                holder as ViewFooterHolder
                holder.text.text = footerText
            }
            1 -> {
                holder as ViewItemHolder
                // Subtracting one skips the header: position 1 maps to versions[0].
                val version = versions[position - 1]
                val users = version.userInfos

                if (users.isNullOrEmpty()) {
                    holder.recyclerView.visibility = View.GONE
                } else {
                    holder.recyclerView.visibility = View.VISIBLE
                    // A new layout manager and portrait adapter are built on each bind, so a
                    // recycled row never keeps another version's users.
                    val layoutManager = PortraitLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
                    holder.recyclerView.layoutManager = layoutManager
                    val adapter = ItemHistoryPortraitAdapter(context)
                    holder.recyclerView.setChildDrawingOrderCallback(ReverseChildDrawingOrder.INSTANCE)
                    adapter.setUsers(users)
                    holder.recyclerView.adapter = adapter
                }
                holder.title.text = dateFormat.format(version.ts)

                // Only versions[0] gets the latest tag. Every other row hides it, so a recycled
                // view cannot keep it.
                if (position - 1 == 0) {
                    holder.newest.text = context.getString(R.string.note_history_latest_version)
                    holder.newest.visibility = View.VISIBLE
                } else {
                    holder.newest.visibility = View.GONE
                }
                // A non-null desc is shown as the recover-from label, a space, and the parsed ts
                // formatted with the same pattern.
                if (version.desc != null) {
                    holder.desc.visibility = View.VISIBLE
                    try {
                        // desc holds JSON parsed into NoteVersion.Desc. A parse failure is
                        // logged, and the view is hidden.
                        val desc = Gson().fromJson(version.desc, NoteVersion.Desc::class.java)
                        holder.desc.text = context.getString(R.string.note_history_recover_from) + " " + dateFormat.format(desc.ts)
                    } catch (e: Exception) {
                        holder.desc.visibility = View.GONE
                        if (logging3.Timber.isLoggable(Log.ERROR, null)) {
                            logging3.Timber.log(Log.ERROR, null, null, "###### HistoryListAdapter e : $e")
                        }
                    }
                } else {
                    holder.desc.visibility = View.GONE
                }

                // The captured position still counts the header, so versions[position - 1] is the
                // tapped version. The listener is read when the tap happens, so a later
                // setListener call takes effect on rows that are already bound.
                holder.itemView.onClick { listener?.onItemClick(position) }

            }
        }
    }

    /**
     * Any viewType other than 0, 2 or 3 inflates a version row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_header, parent, false)
                ViewHeaderHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_empty, parent, false)
                ViewEmptyHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_footer, parent, false)
                ViewFooterHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false)
                ViewItemHolder(view)
            }
        }
    }

    /**
     * Receives the tapped row's adapter position, header included.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    class ViewHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: LinearLayout = itemView.findViewById(R.id.versionHistoryHeader)
    }

    class ViewEmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.ivEmpty)
        val text: TextView = itemView.findViewById(R.id.tvEmpty)
    }

    class ViewFooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = itemView.findViewById(R.id.footer)
    }

    /**
     * The nested RecyclerView holds the user portraits; it is hidden when a version has no
     * userInfos.
     */
    class ViewItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.itemHistoryTitle)
        val newest: TextView = itemView.findViewById(R.id.itemHistoryNewest)
        val desc: TextView = itemView.findViewById(R.id.itemHistoryDesc)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.itemHistoryRv)
    }
}
