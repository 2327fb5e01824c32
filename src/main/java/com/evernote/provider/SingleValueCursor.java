/*
 * One-row cursor over the provider contract's column names whose column 0 holds the given string,
 * while every other column reads as null.
 */
package com.evernote.provider;


import com.evernote.publicinterface.ProviderContract;

class SingleValueCursor
  extends EmptyCursorBase
{
  final String value;
  
  SingleValueCursor(NoteQueryHelper.ContentQueryHelper paramContentQueryHelper, String paramString)
  {
    this.value = paramString;
  }
  
  @Override
  public String[] getColumnNames()
  {
    return ProviderContract.Columns.names;
  }
  
  @Override
  public int getCount()
  {
    // Always reports exactly one row, even when the stored value is null.
    return 1;
  }
  
  @Override
  public String getString(int paramInt)
  {
    if (paramInt != 0) {
      return null;
    }
    return this.value;
  }
}
