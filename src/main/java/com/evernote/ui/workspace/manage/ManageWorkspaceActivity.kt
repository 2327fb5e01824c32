/*
 * Hosts the workspace management screen. The parent activity handles the fragment and layout, and
 * onCreate adds a toolbar with a font-glyph close icon and the fragment's title.
 */
package com.evernote.ui.workspace.manage

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.android.font.EvernoteFont
import com.evernote.android.font.TextDrawable
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import app.ext.getThemeColor

open class ManageWorkspaceActivity : EvernoteFragmentActivity() {

    /**
     * Returning true lets the PIN lock cover this screen.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment = ManageWorkspaceFragment()

    override fun getGAName() = "CreateWorkspaceActivity"

    override fun getLayoutId() = R.layout.activity_create_workspace

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The icon is a glyph from the PUCK icon font, tinted with the theme's primary icon
        // colour.
        val backButtonDrawable = TextDrawable(
                this,
                EvernoteFont.PUCK,
                getString(R.string.puck_x),
                this.getThemeColor(R.attr.iconsPrimaryState)
        ).apply {
            // The glyph is capped at 24dp, converted to pixels for this activity's display.
            setMaxTextSize(ViewUtil.dpToPixels(this@ManageWorkspaceActivity, 24f))
        }

        toolbar.navigationIcon = backButtonDrawable
        // If there is no action bar, nothing is set. If mMainFragment is null, the title is set to
        // null.
        supportActionBar?.title = mMainFragment?.getToolbarTitle()
    }
}
