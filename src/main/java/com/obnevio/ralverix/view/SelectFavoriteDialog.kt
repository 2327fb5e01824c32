/*
 * Shows a full-screen bottom dialog for choosing a favorite to add the current pages to. Opening
 * it fetches the remote list. On success or failure, it then reads the local database, works out
 * the selection and shows the favorites newest first. Tapping an entry records it and colours
 * Confirm. Confirm checks a 200-page limit before calling onSelected. Add creates a favorite and
 * refetches with it selected. Cancel closes both the dialog and the host activity. Each button
 * sends a tracking event carrying the user id and, if present, noteId.
 */
package com.obnevio.ralverix.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.request.FavoriteRepository
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.view.adapter.RalveRixFavoriteSelectAdapter
import logging3.Timber as Logger
import org.jetbrains.anko.alert
import app.sync.SyncUtils as TrackingParams

class SelectFavoriteDialog(
    private val activity: Activity,
    val noteId: String?,
    private val currentPageCount: Int,
    private val onSelected: (FavoriteInfo) -> Unit,
) : Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    private var selectedFavorite: FavoriteInfo? = null

    /**
     * createNewFavorite takes a success callback that receives the new guid and a failure
     * callback. On success the list is refetched with that guid preselected.
     */
    private fun onAddFavoriteClick(view: View) {
        FavoriteActions.createNewFavorite({ favoriteGuid: String ->
            val eventProperties = HashMap<String, String>()
            TrackingParams.putUserId(eventProperties, "user_id")
            if (noteId != null) {
                eventProperties["note_id"] = noteId
            }
            eventProperties.put("favorite_id", favoriteGuid)
            Tracker.trackEvent("yx_pen", "notebook_page",
                "select_favorites_new", null, eventProperties)
            fetchFavorites(favoriteGuid)
        }, {
            // The failure is only logged, and the dialog stays as it is.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "RALVERIX FAVORITE createNewFavorite failed")
            }
        })
    }

    private fun onConfirmClick(view: View) {
        // Without a selected favorite that has a guid, the click is ignored and the dialog stays
        // open.
        if (selectedFavorite?.guid == null) {
            return
        }
        val favoriteId = selectedFavorite?.guid
        val eventProperties = HashMap<String, String>()
        TrackingParams.putUserId(eventProperties, "user_id")
        if (noteId != null) {
            eventProperties["note_id"] = noteId
        }
        if (favoriteId != null) {
            eventProperties.put("favorite_id", favoriteId)
        }
        Tracker.trackEvent("yx_pen", "notebook_page",
            "select_favorites_confirm", null, eventProperties)
        selectedFavorite?.let {
            // The combined page count may not exceed 200. For example, 190 + 15 = 205 shows the
            // full alert and keeps the dialog open, while 185 + 15 = 200 passes.
            if (it.pageCount + currentPageCount > 200) {
                activity.alert(FavoriteFullAlertBuilder).show()
                return
            }
            onSelected(it)
        }
        dismiss()
    }

    /**
     * Besides closing the dialog, this ends the host activity.
     */
    internal fun onCancelClick(view: View) {
        val eventProperties = HashMap<String, String>()
        TrackingParams.putUserId(eventProperties, "user_id")
        if (noteId != null) {
            eventProperties["note_id"] = noteId
        }
        Tracker.trackEvent("yx_pen", "notebook_page",
            "select_favorites_cancel", null, eventProperties)
        dismiss()
        activity.finish()
    }

    private fun loadFavoritesFromDatabase(selectedId: String?) {
        // Errors from the database read go to RxJava's missing-error handler.
        FavoriteDatabase.getFavoriteList()
            .subscribe({ favorites: ArrayList<FavoriteInfo> ->
                // Select the favorite only if exactly one entry matches the id
                var count = 0
                selectedFavorite = null
                // A single match is selected, and a second match clears it again. For example,
                // guids [a, b, a] with selectedId a give a, then null.
                for (favorite in favorites) {
                    if (favorite.guid == selectedId) {
                        selectedFavorite = if (count == 0) {
                            favorite
                        } else {
                            null
                        }
                        count++
                    }
                }
                // The confirm colour only turns on here. It is not turned off when nothing
                // matches.
                if (selectedFavorite != null) {
                    updateConfirmColor(true)
                }
                showFavorites(favorites, selectedId)
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private fun showFavorites(
        favorites: ArrayList<FavoriteInfo>,
        selectedId: String?,
    ) {
        // sortedWith returns a new list, so the database list keeps its order.
        val newFavorites = favorites.sortedWith(
            UpdateTimeComparator()
        )
        // A tap in the list both enables the confirm colour and replaces selectedFavorite.
        val adapter = RalveRixFavoriteSelectAdapter(
            activity,
            selectedId,
            newFavorites,
            {
                updateConfirmColor(true)
                selectedFavorite = it
            })
        val rvFavorite = findViewById<RecyclerView>(R.id.rv_favorite)
        if (rvFavorite != null) {
            rvFavorite.layoutManager = LinearLayoutManager(activity)
            rvFavorite.adapter = adapter
        }
        // With a preselected id, such as a newly created favorite, the scroll view returns to the
        // top.
        if (selectedId != null) {
            findViewById<NestedScrollView>(R.id.scroll_favorite).smoothScrollTo(
                0, 0)
        }
        // Hides the spinner that fetchFavorites showed.
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    private fun fetchFavorites(selectedId: String?) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Both outcomes of the remote fetch load from the local database, so the list appears even
        // when the fetch fails.
        FavoriteRepository.fetchFavoriteList({
            loadFavoritesFromDatabase(selectedId)
        }, {
            loadFavoritesFromDatabase(selectedId)
        })
    }

    /**
     * Only the text colour changes. The button stays clickable either way, and onConfirmClick
     * checks the selection itself.
     */
    private fun updateConfirmColor(enable: Boolean) {
        findViewById<TextView>(R.id.tv_confirm_bt).setTextColor(
            Color.parseColor(if (enable) "#ff00b548" else "#1A000000"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_favorite)
        window?.let {
            it.attributes = it.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.BottomDialog_Animation); setBackgroundDrawableResource(android.R.color.transparent) }.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // Starts dimmed because nothing is selected yet.
        updateConfirmColor(false)

        findViewById<TextView>(R.id.tv_cancel_bt).setOnClickListener {
            onCancelClick(it)
        }
        findViewById<TextView>(R.id.tv_confirm_bt).setOnClickListener {
            onConfirmClick(it)
        }

        findViewById<TextView>(R.id.tv_add_favorite).setOnClickListener {
            onAddFavoriteClick(it)
        }

        // The initial load has no preselected favorite.
        fetchFavorites(null)
    }

    /**
     * Exposes the private click handlers as static functions for callers outside the class.
     */
    companion object {
        /** The "add favorite" click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onAddFavoriteClick(dialog: SelectFavoriteDialog, view: View) = dialog.onAddFavoriteClick(view)

        /** The confirm button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onConfirmClick(dialog: SelectFavoriteDialog, view: View) = dialog.onConfirmClick(view)
    }
}
