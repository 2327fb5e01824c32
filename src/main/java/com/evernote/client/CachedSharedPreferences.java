/*
 * Wraps a SharedPreferences so that values from an editor are visible to readers as soon as apply
 * runs, while the write to the wrapped preferences happens separately. Each CachedEditor records
 * its puts and removals in a private map and also forwards them to its own delegate editor. Apply
 * merges those edits into pendingValues and changedKeys under the outer lock, then writes the
 * delegate editor. Readers check changedKeys first, and every getter follows the same three cases.
 * Listener calls pass straight through to the wrapped preferences.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.util.CrashReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logging2.Logger2;

/*
 * A shared preferences wrapper which keeps edited values in memory and writes the changes
 * to the underlying preferences. When an account is available, the write runs on the
 * given scheduler. Keys that were edited are read from memory, all others from the
 * underlying preferences.
 */
class CachedSharedPreferences implements SharedPreferences {

  protected static final Logger2 LOGGER = Logger2.forTag(CachedSharedPreferences.class.getSimpleName());

  private final AccountInfo2 accountContext;
  private final SharedPreferences delegate;
  /**
   * Values merged by apply, keyed by preference key. A key that is in changedKeys but not in this
   * map counts as removed.
   */
  private final Map<String, Object> pendingValues;
  /**
   * Keys that any applied editor has touched. Nothing removes entries from this set, so once a key
   * has been applied, its reads never go back to the wrapped preferences.
   */
  private final Set<String> changedKeys;
  private final io.reactivex.Scheduler scheduler;

  public CachedSharedPreferences(AccountInfo2 accountContext, SharedPreferences delegate, io.reactivex.Scheduler scheduler) {
    this.accountContext = accountContext;
    this.delegate = delegate;
    this.pendingValues = new HashMap<String, Object>();
    this.changedKeys = new HashSet<String>();
    this.scheduler = scheduler;
  }

  @Override
  public synchronized boolean contains(String s) {
    // A removed key stays in changedKeys but leaves pendingValues, so this returns false even
    // while the wrapped preferences still hold the old value.
    if (changedKeys.contains(s)) {
      return pendingValues.containsKey(s);
    }
    return delegate.contains(s);
  }

  @Override
  public Editor edit() {
    return new CachedEditor();
  }

  @Override
  public synchronized Map<String, ?> getAll() {
    // Copies the wrapped map, drops every changed key, then overlays the in-memory values.
    // Example: wrapped {a:1, b:2}, changed {b, c}, pending {c:3} gives {a:1, c:3}, because b was
    // removed.
    Map<String, Object> all = new HashMap<String, Object>(delegate.getAll());
    all.keySet().removeAll(changedKeys);
    all.putAll(pendingValues);
    return all;
  }

  @Override
  public synchronized boolean getBoolean(String s, boolean b) {
    if (!changedKeys.contains(s)) {
      return delegate.getBoolean(s, b);
    }

    // A changed key whose value is missing or has another type returns the default. For example, a
    // key applied through putInt and read here yields b. The float, int and long getters behave
    // the same way.
    if (pendingValues.containsKey(s)) {
      Object o = pendingValues.get(s);
      if (o instanceof Boolean) {
        return (boolean) o;
      }

    }
    return b;
  }

  @Override
  public synchronized float getFloat(String s, float v) {
    if (!changedKeys.contains(s)) {
      return delegate.getFloat(s, v);
    }

    if (pendingValues.containsKey(s)) {
      Object o = pendingValues.get(s);
      if (o instanceof Float) {
        return (float) o;
      }
    }
    return v;
  }

  @Override
  public synchronized int getInt(String s, int i) {
    if (!changedKeys.contains(s)) {
      return delegate.getInt(s, i);
    }

    if (pendingValues.containsKey(s)) {
      Object o = pendingValues.get(s);
      if (o instanceof Integer) {
        return (int) o;
      }
    }
    return i;
  }

  @Override
  public synchronized long getLong(String key, long l) {
    if (!changedKeys.contains(key)) {
      return delegate.getLong(key, l);
    }

    if (pendingValues.containsKey(key)) {
      Object o = pendingValues.get(key);
      if (o instanceof Long) {
        return (long) o;
      }
    }
    return l;
  }

  @Nullable
  @Override
  public synchronized String getString(String s, String s1) {
    if (!changedKeys.contains(s)) {
      return delegate.getString(s, s1);
    }

    if (pendingValues.containsKey(s)) {
      Object o = pendingValues.get(s);
      // putString with null stores a real null entry, so the caller gets null here rather than the
      // default s1.
      if (o == null) {
        return null;
      }

      if (o instanceof String) {
        return (String) o;
      }
    }
    return s1;
  }

  @Nullable
  @Override
  public synchronized Set<String> getStringSet(String s, Set<String> set) {
    if (!changedKeys.contains(s)) {
      return delegate.getStringSet(s, set);
    }

    if (pendingValues.containsKey(s)) {
      Object o = pendingValues.get(s);
      if (o == null) {
        return null;
      }

      if (o instanceof Set) {
        try {
          Set<String> tmp = (Set<String>) o;
          // Returns a copy, so changes the caller makes to the result do not reach pendingValues.
          return new HashSet<String>(tmp);
        } catch (ClassCastException ex) {
          // fall back to the default value
        }
      }
    }
    return set;
  }

  @Override
  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    // Listeners are notified by the wrapped preferences when its write happens, not by the
    // in-memory merge in apply.
    delegate.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    delegate.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
  }

  /**
   * Each call to edit() creates a fresh editor with its own delegate editor. Repeated puts to one
   * key keep only the last value until apply.
   */
  class CachedEditor implements Editor {

    private final Object editLock = new Object();
    private final Editor delegateEditor;
    private final Map<String, Object> edits;

    /**
     * Compared by identity in apply, so no stored value can be mistaken for a removal, and null
     * remains an ordinary value.
     */
    private final Object removedMarker = new Object();
    /**
     * Set by clear() and reset by apply once the in-memory values have been dropped.
     */
    private boolean cleared;

    public CachedEditor() {
      delegateEditor = delegate.edit();
      edits = new HashMap<String, Object>();
    }

    @Override
    public void apply() {
      synchronized (editLock) {
        // The lock order is always editLock, then the outer instance used by the readers.
        synchronized (CachedSharedPreferences.this) {
          // The clear is handled before this editor's edits are merged, so values put in the same
          // editor survive it.
          if (cleared) {
            pendingValues.clear();
            cleared = false;
          }
          for (Map.Entry<String, Object> entry : edits.entrySet()) {
            changedKeys.add(entry.getKey());
            if (entry.getValue() == removedMarker) {
              pendingValues.remove(entry.getKey());
            } else {
              pendingValues.put(entry.getKey(), entry.getValue());
            }
          }
          // Emptying the map keeps a second apply on this editor from merging the same edits
          // again.
          edits.clear();
        }
      }

      // With no account, the wrapped editor applies directly. Otherwise a CommitEditorTask runs on
      // the scheduler without waiting for it. In both cases readers already see the new values,
      // because the merge happened above.
      if (accountContext.getAccount() == null) {
        delegateEditor.apply();
      } else {
        // write the changes to the underlying preferences on the scheduler
        io.reactivex.Completable.fromRunnable(
            new CommitEditorTask(this, accountContext.getAccount(), delegateEditor))
          .subscribeOn(scheduler)
          .subscribe();
      }
    }

    @Override
    public Editor clear() {
      synchronized (editLock) {
        cleared = true;
        delegateEditor.clear();
        return this;
      }
    }

    @Override
    public boolean commit() {
      // Reports true without waiting for the write, so the result does not reflect whether the
      // write succeeded.
      apply();
      return true;
    }

    @Override
    public Editor putBoolean(String s, boolean b) {
      synchronized (editLock) {
        edits.put(s, b);
        delegateEditor.putBoolean(s, b);
        return this;
      }
    }

    @Override
    public Editor putFloat(String s, float v) {
      synchronized (editLock) {
        edits.put(s, v);
        delegateEditor.putFloat(s, v);
        return this;
      }
    }

    @Override
    public Editor putInt(String s, int i) {
      synchronized (editLock) {
        edits.put(s, i);
        delegateEditor.putInt(s, i);
        return this;
      }
    }

    @Override
    public Editor putLong(String s, long l) {
      synchronized (editLock) {
        edits.put(s, l);
        delegateEditor.putLong(s, l);
        return this;
      }
    }

    @Override
    public Editor putString(String s, String s1) {
      synchronized (editLock) {
        int ignored = CrashReporter.sdkInt;
        edits.put(s, s1);
        delegateEditor.putString(s, s1);
        return this;
      }
    }

    @Override
    public Editor putStringSet(String s, Set<String> set) {
      synchronized (editLock) {
        // Stores a copy, so later changes to the caller's set do not alter the value merged at
        // apply.
        edits.put(s, set == null ? null : new HashSet<String>(set));
        delegateEditor.putStringSet(s, set);
        return this;
      }
    }

    @Override
    public Editor remove(String s) {
      synchronized (editLock) {
        edits.put(s, removedMarker);
        delegateEditor.remove(s);
        return this;
      }
    }
  }
}
