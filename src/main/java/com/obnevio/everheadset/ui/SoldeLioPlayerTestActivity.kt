/*
 * Test screen that loads the SoldeLio player test layout and wires its play button to a
 * NavigationClickListener2 built from this activity and NAV_BEGINNING.
 */
package com.obnevio.everheadset.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.evernote.engine.gnome.NavigationClickListener2
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R

class SoldeLioPlayerTestActivity : EvernoteFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_soldelio_player_activity)
        fileNameEdit = findViewById(R.id.opus_file_name_et)
        playButton = findViewById(R.id.play_opus_file)
        // The listener is attached only after both views are looked up, so the handler never runs
        // before playButton is assigned.
        playButton.setOnClickListener(NavigationClickListener2(this, NAV_BEGINNING))
    }

    /**
     * This screen answers true, while the settings screen answers false.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Both views are lateinit and assigned in onCreate, so reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileNameEdit: EditText
    lateinit var playButton: Button

    companion object {
        private const val NAV_BEGINNING = 3
    }
}
