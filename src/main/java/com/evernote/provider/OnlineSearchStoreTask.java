/*
 * Runs an online note search scoped to one linked notebook, pages through all of its results and
 * caches them as a new search_definitions row plus one search_results row per note GUID. It first
 * looks up the linked notebook info and copies the incoming definition row. Each page is then
 * fetched with a 30-second timeout, the first page creates the definition row, and each page's
 * notes are inserted inside a transaction while the highest note USN is tracked. It returns the
 * updated copy, or the original row when a page yields no result, and on completion marks the
 * owner as having found linked results.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import types.SearchOrder;
import app.image.Note;
import app.model2.SearchResult;
import app.search.SearchType;

import com.evernote.client.LinkedNotebookInfo;
import com.evernote.util.SearchUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class OnlineSearchStoreTask
  implements Callable
{
  final SQLiteDatabase database;
  
  final String linkedNotebookGuid;
  
  final SearchHelper.SearchHelperImpl owner;
  
  final String searchGrammar;
  
  /**
   * Returned unchanged when a page yields no result; call() works on a copy and never modifies
   * this row.
   */
  final SearchHelper.SearchDefinitionRow sourceState;
  
  final int updateSequenceNum;
  
  OnlineSearchStoreTask(SearchHelper.SearchHelperImpl paramSearchHelperImpl, SQLiteDatabase paramSQLiteDatabase, String paramString1, SearchHelper.SearchDefinitionRow paramSearchDefinitionRow, String paramString2, int paramInt)
  {
    this.owner = paramSearchHelperImpl;
    this.database = paramSQLiteDatabase;
    this.linkedNotebookGuid = paramString1;
    this.sourceState = paramSearchDefinitionRow;
    this.searchGrammar = paramString2;
    this.updateSequenceNum = paramInt;
  }
  
  @Override
  public Object call()
    throws Exception
  {
    // blockingGet, here and inside the loop, blocks the calling thread until the lookup or page
    // request finishes.
    LinkedNotebookInfo localLinkedNotebookInfo = this.owner.account.getDescendantNotebookProvider().queryLinkedNotebookInfo(this.database, this.linkedNotebookGuid).blockingGet();
    SearchHelper.SearchDefinitionRow localSourceState = this.sourceState;
    // Copy, so the caller's row stays intact if a later page yields nothing.
    SearchHelper.SearchDefinitionRow localRow = new SearchHelper.SearchDefinitionRow(localSourceState.searchId, localSourceState.cachedUsn, localSourceState.isDirty, localSourceState.notebookUsn);
    // i is the running offset of notes fetched so far; k is the total the server reports.
    int i = 0;
    int k;
    // Page through the online results, 200 notes at a time
    do
    {
      // Requests up to 200 notes at offset i, ordered by relevance. Any error, including the 30000
      // ms timeout, is turned into an empty completion by OnlineSearchTimeoutHandler, which makes
      // blockingGet return null.
      SearchResult localSearchResult = (SearchResult)SearchUtils.networkSearchNotes(this.owner.account, false, SearchOrder.RELEVANCE.getValue(), i, 200, this.searchGrammar, localLinkedNotebookInfo, false).timeout(30000L, TimeUnit.MILLISECONDS).onErrorComplete(new OnlineSearchTimeoutHandler(this)).blockingGet();
      // Rows already inserted for earlier pages stay in the database when this return is taken.
      if (localSearchResult == null) {
        return this.sourceState;
      }
      // Only the first page creates the search definition, so every page's results share one
      // searchId.
      if (i == 0)
      {
        ContentValues localContentValues = new ContentValues();
        List<String> localSearchedWords = localSearchResult.getSearchedWords();
        StringBuilder localStringBuilder;
        // Searched words are stored one per line, so [a, b, c] becomes three lines. With no words,
        // the words column is left unset.
        if ((localSearchedWords != null) && (localSearchedWords.size() > 0))
        {
          localStringBuilder = new StringBuilder();
          localStringBuilder.append(localSearchedWords.get(0));
          for (int j = 1; j < localSearchedWords.size(); j++)
          {
            String str = localSearchedWords.get(j);
            localStringBuilder.append("\n");
            localStringBuilder.append(str);
          }
        }
        else
        {
          localStringBuilder = null;
        }
        localContentValues.put("grammar", this.searchGrammar);
        localContentValues.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
        // A grammar containing a date filter stores usn 0 instead of the given update sequence
        // number.
        if (!SearchUtils.hasDateFilter(this.searchGrammar)) {
          localContentValues.put("usn", Integer.valueOf(this.updateSequenceNum));
        } else {
          localContentValues.put("usn", Integer.valueOf(0));
        }
        localContentValues.put("linked_notebook_guid", this.linkedNotebookGuid);
        if (localStringBuilder != null) {
          localContentValues.put("words", localStringBuilder.toString());
        }
        // insert returns the new row id, or -1 on failure, and that value becomes the searchId the
        // result rows point to.
        localRow.searchId = this.database.insert("search_definitions", null, localContentValues);
        // Reset so the loop below records the highest note USN seen across all pages.
        localRow.cachedUsn = 0;
      }
      List<Note> localNotes = localSearchResult.getNotes();
      int m;
      if (localNotes == null) {
        m = 0;
      } else {
        m = localNotes.size();
      }
      // The offset moves on by the page size. With 450 total notes, pages of 200, 200 and 50 move
      // i to 200, 400 and then 450, and the loop ends once i reaches k.
      i += m;
      k = localSearchResult.getTotalNotes();
      if (m == 0) {
        // An empty page ends the paging, as the offset would not move on.
        break;
      }
      if ((localNotes != null) && (localNotes.size() > 0))
      {
        // Each page gets its own transaction. If an exception occurs, it is logged and
        // setTransactionSuccessful is skipped, so that page's inserts roll back while paging
        // continues.
        this.database.beginTransaction();
        try
        {
          Iterator<Note> localIterator = localNotes.iterator();
          while (localIterator.hasNext())
          {
            Note localNote = localIterator.next();
            int n = localNote.getUpdateSequenceNum();
            // Keeps the maximum: note USNs 12, 40 and 7 leave cachedUsn at 40.
            if (n > localRow.cachedUsn) {
              localRow.cachedUsn = n;
            }
            ContentValues localResultValues = new ContentValues();
            localResultValues.put("search_def_id", Long.valueOf(localRow.searchId));
            localResultValues.put("guid", localNote.getGuid());
            this.database.insert("search_results", null, localResultValues);
          }
          this.database.setTransactionSuccessful();
        }
        catch (Exception localException)
        {
          SearchHelper.LOG.error(localException.toString(), localException);
        }
        finally
        {
          this.database.endTransaction();
        }
      }
    } while (i < k);
    SearchHelper.LOG.info("searchOnlineAndStoreResultsInDb Retrieved " + k + " results.", null);
    // Set only when paging finishes, never on the early return for a missing page.
    this.owner.linkedResultsFound = true;
    return localRow;
  }
}
