/*
 * Rx predicate that keeps every GUID string except the one in the fragment's notebook params.
 */
package com.evernote.ui;

 class CurrentNoteExcludeFilter
  implements io.reactivex.functions.Predicate
{
  final NoteListFragment.SearchQueryHandler parent;

  CurrentNoteExcludeFilter(NoteListFragment.SearchQueryHandler paramSearchQueryHandler)
  {
    parent = paramSearchQueryHandler;
  }
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    // XOR with true negates equals, so a matching GUID returns false and is dropped.
    return ((String)paramObject).equals(parent.fragment.createNotebookParams().guid) ^ true;
  }
}
