/*
 * Opens the template gallery screen and passes its launch settings on to a
 * TemplateGalleryFragment. Callers build the intent with createIntent, either directly, through
 * createPeltelioIntent, or through launchPeltelio, which starts the screen for a result under
 * REQUEST_PELTELIO_CODE. createIntent writes every extra. onCreate reads them back and repacks
 * them as fragment arguments, adding the fragment only on a fresh start. Back presses go to that
 * fragment when it is a PostRunnable.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import app.util4.withArguments
import com.evernote.util.KeyboardUtils
import client.CeClientType

class TemplateGalleryActivity : EvernoteFragmentActivity() {

    /**
     * Each key is a full string so that the extras written by createIntent match those read in
     * onCreate. PROMO, SERIESID, SUBSERIESID, TEMPLATEID and SOURCE are also reused unchanged as
     * fragment argument keys.
     */
    companion object {
        const val ARG_NOTE_DATA = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.ARG_NOTE_DATA"
        const val TEMPLATE_TYPE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATE_TYPE"
        const val LAUNCH_FROM_NOTE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.LAUNCH_FROM_NOTE"
        const val EXTRA_TEMPLATE_NUX = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.EXTRA_TEMPLATE_NUX"
        const val PROMO = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO"
        const val SERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID"
        const val SUBSERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID"
        const val TEMPLATEID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID"
        const val SOURCE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SOURCE"
        /**
         * startActivityForResult request code for launchPeltelio, so the calling fragment can
         * match the result in its own onActivityResult.
         */
        const val REQUEST_PELTELIO_CODE = 1003

        /**
         * Builds NoteData for the given note and starts the gallery from the fragment, so the
         * result returns to that fragment's onActivityResult. noteDisabledState is passed as
         * launchFromNote. Promo and the series ids keep their defaults.
         */
        fun launchPeltelio(fragment         : EvernoteFragment,
                            noteGuid         : String,
                            notebookGuid     : String,
                            inkResourceMc    : String?,
                            inkResourceGuid  : String?,
                            appendImpl       : Boolean,
                            noteDisabledState: Boolean,
                            hadSaved         : Boolean? = false) {
            val mActivity = fragment.mActivity
            val data = NoteData(guid             = noteGuid,
                                notebookGuid     = notebookGuid,
                                isNewNote        = noteGuid.isEmpty(),
                                inkResourceMc    = inkResourceMc,
                                inkResourceGuid  = inkResourceGuid,
                                appendImpl       = appendImpl,
                                hadSaved         = hadSaved)
            val intent = createIntent(mActivity,
                                      data,
                                      CeClientType.PELTELIO,
                                      noteDisabledState)
            fragment.startActivityForResult(intent, REQUEST_PELTELIO_CODE)
        }

        /**
         * 打开模板库的activity跳转到后端模板。
         */
        fun createPeltelioIntent(context: Context,
                                  promo: Boolean,
                                  seriesId: String?,
                                  subSeriesId: String?,
                                  templateId: String?): Intent {
            // Positional NoteData with an empty guid and notebook guid and the new-note flag set,
            // because this path starts from template ids rather than a note. launchFromNote and
            // showNavigator keep their false defaults.
            val data = NoteData("", "", true, "", "")
            return createIntent(
                    context,
                    data,
                    CeClientType.PELTELIO,
                    promo = promo,
                    seriesId = seriesId,
                    subSeriesId = subSeriesId,
                    templateId = templateId
            )
        }

        /**
         * Every extra is written, defaults included, because onCreate casts the Boolean extras
         * without null checks. A null id is stored as null and read back as null. SOURCE is never
         * written here, so the fragment gets a null source unless a caller adds that extra itself.
         */
        fun createIntent(context          : Context,
                         note             : NoteData,
                         templateType     : CeClientType = CeClientType.UNO,
                         launchFromNote   : Boolean = false,
                         showNavigator    : Boolean = false,
                         promo            : Boolean = false,
                         seriesId         : String? = "",
                         subSeriesId      : String? = "",
                         templateId       : String? = ""): Intent {
            return Intent(context, TemplateGalleryActivity::class.java).apply {
                putExtra(ARG_NOTE_DATA, note)
                putExtra(TEMPLATE_TYPE, templateType)
                putExtra(LAUNCH_FROM_NOTE, launchFromNote)
                putExtra(PROMO, promo)
                putExtra(SERIESID, seriesId)
                putExtra(SUBSERIESID, subSeriesId)
                putExtra(TEMPLATEID, templateId)
                putExtra(EXTRA_TEMPLATE_NUX, showNavigator)
            }
        }
    }

    override fun onBackPressed() {
        // Only a PostRunnable fragment in the container receives the back press.
        // super.onBackPressed runs only when that fragment's onBackPressed returns false.
        supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container)?.also {
            if (it !is PostRunnable) {
                return@also
            }
            if (!it.onBackPressed()) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_template_gallery)

        // On recreation the fragment manager restores the fragment that was already added, so
        // adding one here would stack a second copy.
        if (savedInstanceState != null) return

        val transaction = supportFragmentManager.beginTransaction()
        val noteData = intent.getParcelableExtra<NoteData>(ARG_NOTE_DATA)
        // These casts throw if the extra is absent, so the intent must come from createIntent. The
        // String? casts accept a missing or null value.
        val templateType = intent.getSerializableExtra(TEMPLATE_TYPE) as CeClientType
        val showNavigator = intent.getSerializableExtra(EXTRA_TEMPLATE_NUX) as Boolean
        val launchFromNote = intent.getSerializableExtra(LAUNCH_FROM_NOTE) as Boolean
        val promo = intent.getSerializableExtra(PROMO) as Boolean
        val seriesId = intent.getSerializableExtra(SERIESID) as String?
        val subSeriesId = intent.getSerializableExtra(SUBSERIESID) as String?
        val templateId = intent.getSerializableExtra(TEMPLATEID) as String?
        val source = intent.getSerializableExtra(SOURCE) as String?
        val fragment = TemplateGalleryFragment()
        // The first four keys use the fragment's own names. The rest reuse this activity's
        // constants, so the fragment must read them with the same constants.
        fragment.withArguments(
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA" to noteData,
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE" to templateType,
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.ARG_TEMPLATE_NUX" to showNavigator,
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.LAUNCH_FROM_NOTE" to launchFromNote,
                PROMO to promo,
                SERIESID to seriesId,
                SUBSERIESID to subSeriesId,
                TEMPLATEID to templateId,
                SOURCE to source
        )
        // Committed after the arguments are set, so the fragment sees them from its first
        // lifecycle call.
        transaction
                .add(R.id.full_screen_fragment_container, fragment)
                .commit()
    }

    override fun onPause() {
        // Runs before super.onPause on every pause, so a keyboard opened in the fragment is closed
        // whenever this screen pauses.
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
