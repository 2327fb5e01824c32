package com.evernote.note.composer.richtext.ce;

/**
 * The editor's right-drawer menu on tablets: the same menu, registered as a screen of its own so
 * that the tablet panel gets its own window settings (see the manifest).
 */
public class TabletRightDrawerCeMenuActivity extends RightDrawerCeMenuActivity {
}
