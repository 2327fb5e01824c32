/*
 * Shows a card for one linked note, with its title, snippet and a rounded thumbnail when the note
 * has resources, and buttons to edit, copy, unlink or open it. onCreateView reads everything from
 * the fragment arguments and fills the card from the account's UI helper. Edit, copy and unlink
 * are posted on RxBus as an RxLinkNoteClickBean that carries the note's href, guid and a click
 * type. Tapping the title or body opens the note directly. After every click the listener is told
 * and the base class handles the click. The edit row is shown only when the card came from a note
 * link.
 */
package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.dialog.GraphLinkSource
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ThumbnailLoader
import com.obnevio.R
import com.obnevio.jalnolix.bean.RxLinkNoteClickBean
import com.evernote.ui.helper.DisplayUtils.dpToPx
import imaging.BitmapUtils.roundCorners
import com.obnevio.rxbus.RxBus

class LinkNoteIntroductionFragment : BaseGraphDialogFragment() {

    private var noteHref: String = ""
    private var noteGuid: String = ""

    private var rootView: View? = null

    /**
     * Set from the link_from_type argument; it decides whether the edit row is visible.
     */
    private var isNoteClickLink: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.fragment_link_note_introduction, container,
            false
        )
        arguments?.run {
            noteHref = getString("note_href").toString()
            noteGuid = getString("note_id").toString()
            fragmentTag = getString("fragment_tag").toString()
            // Bundle.getInt returns 0 when note_type is absent.
            noteType = getInt("note_type")
            isNoteClickLink = getSerializable("link_from_type") == GraphLinkSource.NOTE_CLICK_LINK
        }

        rootView?.run {
            val title = findViewById<TextView>(R.id.dialog_note_title)
            val content = findViewById<TextView>(R.id.dialog_note_content)
            val imageAttachmentImageView = findViewById<ImageView>(R.id.picture)
            val imageContainer = findViewById<RelativeLayout>(R.id.rl_image)

            findViewById<TextView>(R.id.dialog_btn_editor_note)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<TextView>(R.id.dialog_btn_copy_note)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<TextView>(R.id.dialog_btn_unlink_note)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<TextView>(R.id.dialog_note_title)?.setOnClickListener(this@LinkNoteIntroductionFragment)
            findViewById<LinearLayout>(R.id.dialog_content)?.setOnClickListener(this@LinkNoteIntroductionFragment)

            // The edit row appears only for cards opened from a note link and is hidden for every
            // other source.
            if (isNoteClickLink) {
                findViewById<RelativeLayout>(R.id.dialog_relate_editor)?.visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.dialog_relate_editor)?.visibility = View.GONE
            }
            title.text = account.uiHelper.getNoteTitle(noteGuid, false)
            content.text = account.uiHelper.getNoteSnippet(noteGuid)
            val uriData = account.uiHelper.getNoteResourceUris(noteGuid, false)
            // A thumbnail is looked up only when the note has resource URIs; otherwise the image
            // area is removed from the layout.
            if (uriData.isNotEmpty()) {
                val cursor = NoteListCursor.create(
                    account,
                    ProviderContract.contentUri(false, false), noteGuid
                )
                // Loads a 95 by 95 thumbnail from the first row of a cursor on this note. The
                // cursor is closed right after, because only the returned bitmap is used.
                var bitmap = ThumbnailLoader.getNoteThumbnail(
                    this@LinkNoteIntroductionFragment.context, cursor, 0, false, 95, 95,
                    account
                )
                cursor?.close()
                if (bitmap != null) {
                    // The corner radius is 8 dp converted to pixels for this screen before the
                    // bitmap is rounded.
                    val round = dpToPx(mActivity, 8)
                    bitmap = roundCorners(bitmap, round)

                    imageAttachmentImageView.setImageBitmap(bitmap)
                } else {
                    // With no thumbnail, the image area is set to GONE so it takes no space on the
                    // card.
                    imageContainer.visibility = View.GONE
                }
            } else {
                imageContainer.visibility = View.GONE
            }
        }
        return rootView
    }

    override fun onClick(v: View) {
        // The bean gets the href and guid once, and each branch below only adds its click type: 1
        // edit, 2 copy, 3 unlink.
        val rxLinkNoteClickBean = RxLinkNoteClickBean()
        rxLinkNoteClickBean.setHref(noteHref)
        rxLinkNoteClickBean.setNoteGuid(noteGuid)
        when (v?.id) {
            R.id.dialog_btn_editor_note -> {
                GraphTracker.trackNoteLink("linked_note_card", "click_edit", getUserId())
                rxLinkNoteClickBean.setClickType(1)
                RxBus.getDefault().post(rxLinkNoteClickBean)

            }
            R.id.dialog_btn_copy_note -> {
                GraphTracker.trackNoteLink("linked_note_card", "click_copy", getUserId())
                rxLinkNoteClickBean.setClickType(2)
                rxLinkNoteClickBean.setNoteGuid(noteGuid)
                RxBus.getDefault().post(rxLinkNoteClickBean)

            }
            R.id.dialog_btn_unlink_note -> {
                GraphTracker.trackNoteLink("linked_note_card", "click_unlink", getUserId())
                rxLinkNoteClickBean.setClickType(3)
                RxBus.getDefault().post(rxLinkNoteClickBean)

            }
            // The title and body both open the note directly rather than posting on the bus.
            R.id.dialog_note_title, R.id.dialog_content -> {
                GraphTracker.trackNoteLink("linked_note_card", "open_note", getUserId())
                openNoteFromGraph(noteGuid, "open_note")
            }
        }
        // Runs after every click, including clicks on ids not matched above, and always comes
        // before the base class's onClick.
        listener?.onAction()
        super.onClick(v)
    }
}
