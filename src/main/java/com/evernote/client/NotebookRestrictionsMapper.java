/*
 * Converts workspace restrictions to and from an int bitmask using bits 0, 2, 5, 6, 7 and 8, one
 * for each restriction flag. No other bit is set or read.
 */
package com.evernote.client;

import workspace.WorkspaceRestrictions;

public final class NotebookRestrictionsMapper {

  public static final WorkspaceRestrictions defaultRestrictions = new WorkspaceRestrictions();

  /**
   * Example: noUpdateName and noManageShares set gives 1 | 32 = 33.
   */
  public static int encodeRestrictions(WorkspaceRestrictions restrictions) {
    int bitmap = 0;
    if (restrictions.isNoUpdateName()) {
      bitmap = bitmap | (1 << 0);
    }
    if (restrictions.isNoCreateNotebooks()) {
      bitmap = bitmap | (1 << 2);
    }
    if (restrictions.isNoManageShares()) {
      bitmap = bitmap | (1 << 5);
    }
    if (restrictions.isNoCanMoveNotebook()) {
      bitmap = bitmap | (1 << 6);
    }
    if (restrictions.isNoUpdateType()) {
      bitmap = bitmap | (1 << 7);
    }
    if (restrictions.isNoUpdateDescription()) {
      bitmap = bitmap | (1 << 8);
    }
    return bitmap;
  }

  /**
   * Decoding 33 sets noUpdateName and noManageShares and clears the other four flags. Bits outside
   * the six used ones are ignored, so decoding an encoded value restores all six flags.
   */
  public static WorkspaceRestrictions decodeRestrictions(int restrictionBitmaskCode) {
    WorkspaceRestrictions restrictions = new WorkspaceRestrictions();
    restrictions.setNoUpdateName((restrictionBitmaskCode & (1 << 0)) == (1 << 0));
    restrictions.setNoCreateNotebooks((restrictionBitmaskCode & (1 << 2)) == (1 << 2));
    restrictions.setNoManageShares((restrictionBitmaskCode & (1 << 5)) == (1 << 5));
    restrictions.setNoCanMoveNotebook((restrictionBitmaskCode & (1 << 6)) == (1 << 6));
    restrictions.setNoUpdateType((restrictionBitmaskCode & (1 << 7)) == (1 << 7));
    restrictions.setNoUpdateDescription((restrictionBitmaskCode & (1 << 8)) == (1 << 8));
    return restrictions;
  }
}
