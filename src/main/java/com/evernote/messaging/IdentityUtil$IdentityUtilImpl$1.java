/*
 * Looks up display names for a set of identity ids off the main thread, then hands the id-to-name
 * map to a callback on the main thread.
 */
package com.evernote.messaging;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.evernote.util.callback.ResultCallback;

import java.util.Iterator;
import java.util.Set;

class IdentityUtil$IdentityUtilImpl$1 extends AsyncTask<Void, Void, SparseArray<String>>
{
  final IdentityLookup owner;
  final Set ids;
  final ResultCallback callback;

  IdentityUtil$IdentityUtilImpl$1(IdentityLookup lookup, Set identityIds, ResultCallback resultCallback)
  {
    owner = lookup;
    ids = identityIds;
    callback = resultCallback;
  }

  @Override
  protected SparseArray<String> doInBackground(Void[] params)
  {
    // Keyed by int id; an empty set yields an empty array, which is still passed to the callback.
    SparseArray names = new SparseArray();
    Iterator iterator = ids.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return names;
      Integer id = (Integer)iterator.next();
      names.put(id.intValue(), owner.getNameForIdentity(id.intValue()));
    }
  }

  @Override
  protected void onPostExecute(SparseArray<String> names)
  {
    callback.accept(names);
  }
}
