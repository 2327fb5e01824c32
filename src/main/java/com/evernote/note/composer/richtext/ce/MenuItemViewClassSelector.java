/*
 * Chooses the view binder class for each row of a multi-type list of drawer menu items from the
 * item's topMenu flag and its menuIndex. The position is never used, and the single shared
 * instance holds no state.
 */
package com.evernote.note.composer.richtext.ce;

public final class MenuItemViewClassSelector implements me.drakeet.multitype.ClassLinker<RightDrawerCeMenuActivity.MenuItemState> {
  public static final MenuItemViewClassSelector INSTANCE = new MenuItemViewClassSelector();

  public final Class getViewClass(int position, Object data) {
    RightDrawerCeMenuActivity.MenuItemState state = (RightDrawerCeMenuActivity.MenuItemState) data;
    int initialIndex = RightDrawerCeMenuActivity.MenuItemState.SPACE_INDEX;
    // topMenu is checked first, so a top item gets TopItemBinder whatever its index; otherwise
    // index 50 gets SpaceItemBinder and every other index gets NormalItemBinder.
    return state.topMenu?(Class)RightDrawerCeMenuActivity.TopItemBinder.class:state.menuIndex == 50?(Class)RightDrawerCeMenuActivity.SpaceItemBinder.class:(Class)RightDrawerCeMenuActivity.NormalItemBinder.class;
  }

  /** The adapter's question (withClassLinker): the binder class of the row at position. */
  @Override
  @SuppressWarnings("unchecked")
  public Class<? extends me.drakeet.multitype.ItemViewBinder<RightDrawerCeMenuActivity.MenuItemState, ?>> index(int position, RightDrawerCeMenuActivity.MenuItemState data) {
    return getViewClass(position, data);
  }

  private MenuItemViewClassSelector() {
  }
}
