/*
 * Orders drawer menu item states by ascending menuIndex through one shared, stateless instance;
 * passing any other object type throws ClassCastException.
 */
package com.evernote.note.composer.richtext.ce;

import java.util.Comparator;

public final class MenuItemIndexComparator implements Comparator {
  public static final MenuItemIndexComparator INSTANCE = new MenuItemIndexComparator();

  @Override
  public final int compare(Object first,Object second) {
    RightDrawerCeMenuActivity.MenuItemState firstState = (RightDrawerCeMenuActivity.MenuItemState)first;
    RightDrawerCeMenuActivity.MenuItemState secondState = (RightDrawerCeMenuActivity.MenuItemState)second;
    int initialIndex = RightDrawerCeMenuActivity.MenuItemState.SPACE_INDEX;
    // Integer.compare cannot overflow the way a subtraction could; e.g. indexes 3 and 50 give a
    // negative result, so 3 sorts first.
    return Integer.compare(firstState.menuIndex, secondState.menuIndex);
  }

  private MenuItemIndexComparator() {
  }
}
