/*
 * Hosts a LibraryContainerFragment and routes incoming media URIs to it. URIs arrive from
 * drag-and-drop, from the launch extra "INTENT_URI_LISGT_KEY" or from a new intent, and all go to
 * mMainFragment.setPendingIntent. URI lists are first wrapped by shareUriList into an
 * ACTION_SEND_MULTIPLE intent. createFragment seeds the fragment's arguments from the launching
 * intent.
 */
package com.obnevio.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.library.types.LibraryTab as MediaTab

class LibraryActivity : EvernoteFragmentActivity() {
    override fun getGAName(): String {
        return screenName
    }

    override fun createFragment(): EvernoteFragment {
        val fragment = LibraryContainerFragment()
        val args = Bundle()
        // TAB_TYPE goes in before putAll, so a TAB_TYPE extra on the launching intent replaces
        // this default.
        args.putSerializable("TAB_TYPE", MediaTab.TAB_ALL)
        args.putAll(intent?.extras)
        // Written again after putAll, so a missing keyword extra leaves SEARCH_KEYWORD set to
        // null.
        args.putString("SEARCH_KEYWORD", intent?.getStringExtra("SEARCH_KEYWORD"))
        fragment.arguments = args
        return fragment
    }


    override fun onDestroy() {
        // DragAndDropPermissions exists only from API 24 (N), so older devices have nothing to
        // release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dropPermissions?.release()
        }
        super.onDestroy()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(screenName, "onNewIntent intent = $intent")
        mMainFragment!!.setPendingIntent(intent)
    }

    private val screenName = "LibraryActivity"

    private fun shareUriList(uriList: ArrayList<Uri>) {
        // An empty list sets no pending intent, so the fragment keeps whatever intent it already
        // had.
        if (uriList.size != 0) {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.putExtra("TAB_TYPE", MediaTab.TAB_ALL)
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            // The flag passes read access on the dropped or shared URIs to whoever handles this
            // intent.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            mMainFragment!!.setPendingIntent(shareIntent)
        }
    }

    override fun handleDragDrop(view: View, dropEvent: DragEvent): Boolean {
        val data = dropEvent.clipData

        val uriList = arrayListOf<Uri>()
        // A null clipData gives a range of zero, so the loop is skipped and the drop is refused
        // below.
        for (index in 0 until (data?.itemCount ?: 0)) {
            data?.getItemAt(index)?.let {
                if (it.uri != null) {

                    uriList.add(it.uri)
                }
            }
        }
        // Returning false reports the drop as not handled when no item carried a URI, for example
        // a text-only drop.
        if (uriList.isEmpty()) {
            return false
        }
        Log.d(screenName, "drop uriList = $uriList")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A null permission object ends the drop before anything is shared, because the URIs
            // could not be read without it.
            requestDragAndDropPermissions(dropEvent) ?: return false
        }
        shareUriList(uriList)
        return super.handleDragDrop(view, dropEvent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is matched exactly as spelled here, so a sender must use this same string.
        if (intent.hasExtra("INTENT_URI_LISGT_KEY")) {
            shareUriList(
                intent.getParcelableArrayListExtra<Uri>(
                    "INTENT_URI_LISGT_KEY"
                ) ?: arrayListOf()
            )
        }
        Tracker.trackEvent("Library", "enter_library", "", null)
    }


    companion object {
        fun start(context: Context, keyword: String? = null, position: Int = 0) {
            val extra = Intent()

            // A null keyword is stored as a null extra and then passed on by createFragment as
            // SEARCH_KEYWORD.
            extra.putExtra("SEARCH_KEYWORD", keyword)
            extra.setClass(context, LibraryActivity::class.java)
            context.startActivity(extra)
        }
    }
}
