/*
 * Rx mapper that records each incoming GUID as the fragment's current GUID and returns the
 * note-list info loaded for it from the account's database DAO.
 */
package com.evernote.ui;

 class NoteListSearchMapper
  implements io.reactivex.functions.Function
{
  final NoteListFragment.SearchQueryHandler parent;

  NoteListSearchMapper(NoteListFragment.SearchQueryHandler paramSearchQueryHandler)
  {
    parent = paramSearchQueryHandler;
  }
  
  @Override
  public Object apply(Object paramObject)
    throws Exception
  {
    String paramString = (String)paramObject;
    NoteListFragment localNoteListFragment = this.parent.fragment;
    // Set before the load, so currentGuid already names the queried GUID even if the load throws.
    localNoteListFragment.currentGuid = paramString;
    return localNoteListFragment.getAccount().getDatabaseDao().loadNotesListInfo(paramString);
  }
}
