/*
 * Names the three columns of a shortcut row: type, name and query.
 */
package com.evernote.ui.helper;

public final class ShortcutColumns
{
  public static final String[] columns = { "type", "name", "query" };
}
