/*
 * Click listener object that only stores the drawer menu activity it was created with.
 */
package com.evernote.note.composer.richtext.ce;

public final class MenuActivityRef implements RightDrawerCeMenuActivity.MenuItemClickListener {
  public final RightDrawerCeMenuActivity activity;

  public MenuActivityRef(RightDrawerCeMenuActivity activity) {
    this.activity = activity;
  }
}
