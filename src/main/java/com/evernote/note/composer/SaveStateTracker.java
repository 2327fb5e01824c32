/*
 * Tracks whether a note has unsaved edits: markChanged sets the changed flag and state 1, which
 * setSaveState turns into dirty, while any other state clears dirty. Each setSaveState or setDirty
 * call runs the listener. reset returns to state 3, which isSaved reports as saved, without
 * running it.
 */
package com.evernote.note.composer;

import logging2.Logger2;
import app.util.CommonUtils;

public class SaveStateTracker {
   protected static final Logger2 LOG = Logger2.forClass(SaveStateTracker.class);
   private boolean changed = false;
   private boolean dirty;
   private final Runnable listener;
   private int saveState = 3;

   public SaveStateTracker(Runnable listener) {
      this.listener = listener;
   }

   /**
    * Only isChanged and markChanged are synchronized; the other members read and write fields
    * without locking.
    */
   public synchronized boolean isChanged() {
      return this.changed;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public boolean isSaved() {
      LOG.debug("####### isNoteSaved = " + (this.saveState == 3), (Throwable)null);
      return this.saveState == 3;
   }

   public synchronized void markChanged() {
      this.changed = true;
      LOG.debug("setNoteChanged(): note changed!", (Throwable)null);
      this.setSaveState(1);
   }

   public void reset() {
      this.saveState = 3;
      this.dirty = false;
      this.changed = false;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
      this.listener.run();
   }

   public void setSaveState(int saveState) {
      this.saveState = saveState;
      boolean dirty;
      if (saveState == 1) {
         dirty = true;
      } else {
         dirty = false;
      }

      this.setDirty(dirty);
      Logger2 log = LOG;
      StringBuilder message = new StringBuilder();
      message.append("setSaveState(): ");
      message.append(CommonUtils.INSTANCE.getSaveStateName(saveState));
      log.debug(message.toString(), (Throwable)null);
   }
}
