/*
 * Hosts the workspace-creation fragment. On creation it makes the layout's toolbar the action bar,
 * gives it a font-glyph navigation icon and copies the fragment's title into it.
 */
package com.evernote.ui.workspace.create

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.android.font.EvernoteFont
import com.evernote.android.font.TextDrawable
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import app.ext.getThemeColor

/**
 * Activity that hosts CreateWorkspaceFragment.
 */
open class CreateWorkspaceActivity : EvernoteFragmentActivity() {

    /**
     * Supplies the fragment the base activity hosts; onCreate reads this fragment's title back
     * into the action bar.
     */
    override fun createFragment(): EvernoteFragment = CreateWorkspaceFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = TextDrawable(
                this,
                EvernoteFont.PUCK,
                getString(R.string.puck_x),
                getThemeColor(R.attr.iconsPrimaryState)
        ).apply {
            // Caps the glyph at 24 dp, converted to pixels for this activity's display.
            setMaxTextSize(ViewUtil.dpToPixels(this@CreateWorkspaceActivity, 24f))
        }
        // This runs after super.onCreate. The safe calls leave the title unset when either the
        // action bar or the main fragment is null.
        supportActionBar?.title = mMainFragment?.getToolbarTitle()
    }

    override fun getGAName() = "CreateWorkspaceActivity"
    override fun isPinLockable() = true
    override fun getLayoutId() = R.layout.activity_create_workspace
}
