/*
 * Fixed one-row cursor over the provider contract's column names. It serves a name at column 0, a
 * label at column 1 and an integer rank at column 2.
 */
package com.evernote.provider;


import com.evernote.publicinterface.ProviderContract;

class RowCursor
  extends EmptyCursorBase
{
  final String label;
  final String name;
  final int rank;
  
  RowCursor(NoteQueryHelper.ContentQueryHelper paramContentQueryHelper, int paramInt, String paramString1, String paramString2)
  {
    this.rank = paramInt;
    this.name = paramString1;
    this.label = paramString2;
  }
  
  @Override
  public String[] getColumnNames()
  {
    return ProviderContract.Columns.names;
  }
  
  @Override
  public int getCount()
  {
    return 1;
  }
  
  @Override
  public int getInt(int paramInt)
  {
    // Every column other than 2 reads as 0.
    if (paramInt != 2) {
      return 0;
    }
    return this.rank;
  }
  
  @Override
  public String getString(int paramInt)
  {
    // Columns other than 0 and 1 read as null.
    if (paramInt != 0)
    {
      if (paramInt != 1) {
        return null;
      }
      return this.label;
    }
    return this.name;
  }
}
