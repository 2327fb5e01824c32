/*
 * Shows a debug screen for one chat session. The chat_id extra selects that session's key/value
 * pairs from SSEMessageResponder.cache, and those pairs fill a list. Two buttons copy either all
 * the pairs or the selected item's Markdown summary to the clipboard. The selected item lives in a
 * companion field, so setSelectedItem must run before copyMDButton is pressed.
 */
package com.obnevio.ai.talk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.ai.talk.session.SSEMessageResponder

class TalkDebugActivity : AppCompatActivity() {
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Both are assigned only when session data exists; reading them otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>

    /** Formats one debug row: a key/value pair as "Key: k, Value: v", anything else as its text. */
    object ItemFormatter : (Any?) -> CharSequence {
        override fun invoke(item: Any?): CharSequence {
            return if (item is Pair<*, *>) {
                "Key: ${item.first}, Value: ${item.second}"
            } else {
                item.toString()
            }
        }
    }

    companion object {
        /**
         * Static, so all activity instances share it and it outlives each one; while it is null,
         * the MD copy puts null text on the clipboard.
         */
        private var selectedItem: TalkAIChatItem? = null
        fun setSelectedItem(item: TalkAIChatItem?) {
            selectedItem = item
        }

        /** What the copyMDButton's own listener does: puts the selected item's Markdown summary on the clipboard. */
        @JvmStatic
        fun onCopyClicked(activity: TalkDebugActivity, v: View) {
            val clipboard = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            clipboard.setPrimaryClip(ClipData.newPlainText("MD data", selectedItem?.summary))
            Toast.makeText(activity, "Data copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.talkai_activity_debug)

        val sessionId = intent.getStringExtra("chat_id")
        // A missing extra and an id absent from the cache both give null.
        val sessionData = sessionId?.let { id ->
            SSEMessageResponder.cache[id]
        }

        // With no data, the toast shows the id, or "null" when the extra is absent. The list stays
        // empty, but both buttons are still wired.
        if (sessionData == null) {
            Toast.makeText(
                this,
                StringBuilder("No data found for session ").append(sessionId),
                Toast.LENGTH_LONG
            ).show()
        }

        sessionData?.let { data ->
            viewManager = LinearLayoutManager(this)
            viewAdapter = DebugAdapter(data)

            findViewById<RecyclerView>(R.id.recyclerView).apply {
                setHasFixedSize(true)
                layoutManager = viewManager
                adapter = viewAdapter
            }
        }

        findViewById<Button>(R.id.copyButton).setOnClickListener {
            val clipboard = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            // Two pairs give "Key: a, Value: 1, Key: b, Value: 2"; with no session data the clip
            // text is null.
            val data = sessionData?.joinToString(
                separator = ", ",
            ) {"Key: ${it.first}, Value: ${it.second}"}
            clipboard.setPrimaryClip(ClipData.newPlainText("debug data", data))
            Toast.makeText(
                this,
                "Data copied to clipboard",
                Toast.LENGTH_SHORT
            ).show()
        }

        // Does the same thing as onCopyClicked, written inline.
        findViewById<Button>(R.id.copyMDButton).setOnClickListener {
            val clipboard = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            clipboard.setPrimaryClip(ClipData.newPlainText("MD data", selectedItem?.summary))
            Toast.makeText(
                this,
                "Data copied to clipboard",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
