/*
 * Holds one batch of data as a Thrift struct: a 64-bit time, two 32-bit counters, lists of nested
 * records, lists of strings, and one nested preferences object. Callers fill it through the
 * constructors, the setters or the addTo methods, or by calling read on a TProtocol. read accepts
 * fields by id in any order, skips unknown or mistyped ones, and calls validate once it reaches
 * the stop marker. write calls validate first, then writes the required fields always and each
 * optional field only when present, in ascending id order. Presence is tracked in two ways: a
 * three-slot boolean array for the primitive fields, and non-null references for the lists and
 * preferences.
 */
package app.model2;

import app.image.LinkedAccount;
import app.image.LinkedNotebook;
import app.image.Note;
import app.image.Notebook;
import app.image.Resource;
import app.image.SavedSearch;
import app.image.Tag;
import workspace.NotebookRecord;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements TBase so that generic Thrift code can call read and write on it; each nested element
 * type is read and written through its own read and write calls, never field by field here.
 */
public class SyncChunk implements TBase<SyncChunk> {
   /**
    * Each descriptor pairs a wire name with a Thrift type code and a field id, which write passes
    * to writeFieldBegin; 10 is the Thrift i64 code, matching the long currentTime under id 1.
    */
   private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", (byte)10, (short)1);
   /**
    * 8 is the Thrift i32 code. chunkHighUSN is optional, so write uses this descriptor only while
    * its presence flag is on.
    */
   private static final TField CHUNK_HIGH_USN_FIELD_DESC = new TField("chunkHighUSN", (byte)8, (short)2);
   private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", (byte)8, (short)3);
   /**
    * 15 is the Thrift list code, shared by every list-valued field; the element type of each list
    * is written separately as a raw byte in write.
    */
   private static final TField NOTES_FIELD_DESC = new TField("notes", (byte)15, (short)4);
   private static final TField NOTEBOOKS_FIELD_DESC = new TField("notebooks", (byte)15, (short)5);
   /**
    * Declared between ids 5 and 6, but write emits ids 19 and 20 after id 18, so the written
    * stream still runs in ascending id order.
    */
   private static final TField WORKSPACES_FIELD_DESC = new TField("workspaces", (byte)15, (short)19);
   private static final TField TAGS_FIELD_DESC = new TField("tags", (byte)15, (short)6);
   private static final TField SEARCHES_FIELD_DESC = new TField("searches", (byte)15, (short)7);
   private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte)15, (short)8);
   private static final TField EXPUNGED_NOTES_FIELD_DESC = new TField("expungedNotes", (byte)15, (short)9);
   private static final TField EXPUNGED_NOTEBOOKS_FIELD_DESC = new TField("expungedNotebooks", (byte)15, (short)10);
   private static final TField EXPUNGED_WORKSPACES_FIELD_DESC = new TField("expungedWorkspaces", (byte)15, (short)20);
   private static final TField EXPUNGED_TAGS_FIELD_DESC = new TField("expungedTags", (byte)15, (short)11);
   private static final TField EXPUNGED_SEARCHES_FIELD_DESC = new TField("expungedSearches", (byte)15, (short)12);
   private static final TField LINKED_NOTEBOOKS_FIELD_DESC = new TField("linkedNotebooks", (byte)15, (short)13);
   private static final TField EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC = new TField("expungedLinkedNotebooks", (byte)15, (short)14);
   /**
    * 12 is the Thrift struct code, used for the single nested preferences object rather than a
    * list of structs.
    */
   private static final TField PREFERENCES_FIELD_DESC = new TField("preferences", (byte)12, (short)15);
   private static final TField NOTES_NO_LONGER_SHARED_WITH_ME_FIELD_DESC = new TField("notesNoLongerSharedWithMe", (byte)15, (short)16);
   private static final TField LINKED_ACCOUNTS_FIELD_DESC = new TField("linkedAccounts", (byte)15, (short)17);
   private static final TField EXPUNGED_LINKED_ACCOUNTS_FIELD_DESC = new TField("expungedLinkedAccounts", (byte)15, (short)18);
   /**
    * An int cannot be null, so presence is kept in slot 1 of __isset_vector rather than in the
    * value itself.
    */
   private int chunkHighUSN;
   /**
    * Every list field and preferences use null for absent and non-null for present, with no isset
    * slot. An empty list therefore counts as present.
    */
   private List<String> expungedLinkedAccounts;
   private List<String> expungedLinkedNotebooks;
   private List<String> expungedNotebooks;
   private List<String> expungedNotes;
   private List<String> expungedSearches;
   private List<String> expungedTags;
   private List<String> expungedWorkspaces;
   private List<LinkedAccount> linkedAccounts;
   private List<LinkedNotebook> linkedNotebooks;
   private List<Notebook> notebooks;
   private List<Note> notes;
   private List<String> notesNoLongerSharedWithMe;
   /**
    * Presence flags for the three primitive fields: slot 0 is currentTime, slot 1 is chunkHighUSN
    * and slot 2 is updateCount. The array is allocated only in the no-arg constructor.
    */
   private boolean[] __isset_vector;
   private UserPreferences preferences;
   private List<Resource> resources;
   private List<SavedSearch> searches;
   private List<Tag> tags;
   private List<NotebookRecord> workspaces;
   /**
    * Required, like updateCount: validate rejects the struct when its flag is off, even if a
    * nonzero value was stored some other way.
    */
   private long currentTime;
   private int updateCount;

   /**
    * Leaves every flag false and every reference null. Until both required fields are set,
    * validate throws, and so does write.
    */
   public SyncChunk() {
      this.__isset_vector = new boolean[3];
   }

   public SyncChunk(long currentTime, int updateCount) {
      // Must come first, because it allocates __isset_vector, which the two setIsSet calls below
      // write into.
      this();
      this.currentTime = currentTime;
      this.setCurrentTimeIsSet(true);
      this.updateCount = updateCount;
      this.setUpdateCountIsSet(true);
   }

   /**
    * Creates the list on first use, so adding a single element is enough to make the field count
    * as set. Values are appended in call order and duplicates are kept.
    */
   public void addToExpungedLinkedAccounts(String value) {
      if (this.expungedLinkedAccounts == null) {
         this.expungedLinkedAccounts = new ArrayList();
      }

      this.expungedLinkedAccounts.add(value);
   }

   public void addToExpungedLinkedNotebooks(String value) {
      if (this.expungedLinkedNotebooks == null) {
         this.expungedLinkedNotebooks = new ArrayList();
      }

      this.expungedLinkedNotebooks.add(value);
   }

   public void addToExpungedNotebooks(String value) {
      if (this.expungedNotebooks == null) {
         this.expungedNotebooks = new ArrayList();
      }

      this.expungedNotebooks.add(value);
   }

   public void addToExpungedNotes(String value) {
      if (this.expungedNotes == null) {
         this.expungedNotes = new ArrayList();
      }

      this.expungedNotes.add(value);
   }

   public void addToExpungedSearches(String value) {
      if (this.expungedSearches == null) {
         this.expungedSearches = new ArrayList();
      }

      this.expungedSearches.add(value);
   }

   public void addToExpungedTags(String value) {
      if (this.expungedTags == null) {
         this.expungedTags = new ArrayList();
      }

      this.expungedTags.add(value);
   }

   public void addToExpungedWorkspaces(String value) {
      if (this.expungedWorkspaces == null) {
         this.expungedWorkspaces = new ArrayList();
      }

      this.expungedWorkspaces.add(value);
   }

   /**
    * Same lazy creation as the string variants. Each added LinkedAccount is later written through
    * its own write method under field id 17.
    */
   public void addToLinkedAccounts(LinkedAccount linkedAccount) {
      if (this.linkedAccounts == null) {
         this.linkedAccounts = new ArrayList();
      }

      this.linkedAccounts.add(linkedAccount);
   }

   public void addToLinkedNotebooks(LinkedNotebook linkedNotebook) {
      if (this.linkedNotebooks == null) {
         this.linkedNotebooks = new ArrayList();
      }

      this.linkedNotebooks.add(linkedNotebook);
   }

   public void addToNotebooks(Notebook notebook) {
      if (this.notebooks == null) {
         this.notebooks = new ArrayList();
      }

      this.notebooks.add(notebook);
   }

   /**
    * The first call turns notes from absent to present. Later calls only append, and write emits
    * the elements in that order.
    */
   public void addToNotes(Note note) {
      if (this.notes == null) {
         this.notes = new ArrayList();
      }

      this.notes.add(note);
   }

   public void addToNotesNoLongerSharedWithMe(String value) {
      if (this.notesNoLongerSharedWithMe == null) {
         this.notesNoLongerSharedWithMe = new ArrayList();
      }

      this.notesNoLongerSharedWithMe.add(value);
   }

   public void addToResources(Resource resource) {
      if (this.resources == null) {
         this.resources = new ArrayList();
      }

      this.resources.add(resource);
   }

   public void addToSearches(SavedSearch search) {
      if (this.searches == null) {
         this.searches = new ArrayList();
      }

      this.searches.add(search);
   }

   public void addToTags(Tag tag) {
      if (this.tags == null) {
         this.tags = new ArrayList();
      }

      this.tags.add(tag);
   }

   /**
    * The list created here is written under id 19, which comes after every other list except the
    * expunged workspaces.
    */
   public void addToWorkspaces(NotebookRecord workspace) {
      if (this.workspaces == null) {
         this.workspaces = new ArrayList();
      }

      this.workspaces.add(workspace);
   }

   /**
    * Compares the two required fields directly, chunkHighUSN only when either side has it set, and
    * then each list and preferences field by presence before content. A field that is present on
    * one side and absent on the other makes the chunks unequal: an empty tag list against a null
    * one returns false, even though neither holds a tag.
    */
   @Override
   public boolean equals(Object object) {
      // Runs before the identity test; a null argument fails instanceof and returns false.
      if (!(object instanceof SyncChunk)) {
         return false;
      } else if (this == object) {
         return true;
      } else {
         SyncChunk other = (SyncChunk)object;
         // No presence check: two chunks that never set currentTime both hold 0 and pass this
         // test.
         if (this.currentTime != other.currentTime) {
            return false;
         } else {
            // When both sides are unset, the stored ints are ignored. A chunk whose value 5 had
            // its flag cleared therefore equals one holding 0 unset.
            boolean thisSet = this.isSetChunkHighUSN();
            boolean otherSet = other.isSetChunkHighUSN();
            if (thisSet || otherSet) {
               if (!thisSet || !otherSet) {
                  return false;
               }

               if (this.chunkHighUSN != other.chunkHighUSN) {
                  return false;
               }
            }

            // Compared like currentTime, by raw value alone, whether or not either flag is on.
            if (this.updateCount != other.updateCount) {
               return false;
            } else {
               thisSet = this.isSetNotes();
               otherSet = other.isSetNotes();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  // List.equals compares element by element in order, so the same notes in a
                  // different order make the chunks unequal.
                  if (!this.notes.equals(other.notes)) {
                     return false;
                  }
               }

               thisSet = this.isSetNotebooks();
               otherSet = other.isSetNotebooks();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.notebooks.equals(other.notebooks)) {
                     return false;
                  }
               }

               thisSet = this.isSetWorkspaces();
               otherSet = other.isSetWorkspaces();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  // Element equality comes from NotebookRecord.equals; this method only decides
                  // presence and list order.
                  if (!this.workspaces.equals(other.workspaces)) {
                     return false;
                  }
               }

               thisSet = this.isSetTags();
               otherSet = other.isSetTags();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.tags.equals(other.tags)) {
                     return false;
                  }
               }

               thisSet = this.isSetSearches();
               otherSet = other.isSetSearches();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.searches.equals(other.searches)) {
                     return false;
                  }
               }

               thisSet = this.isSetResources();
               otherSet = other.isSetResources();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.resources.equals(other.resources)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedNotes();
               otherSet = other.isSetExpungedNotes();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedNotes.equals(other.expungedNotes)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedNotebooks();
               otherSet = other.isSetExpungedNotebooks();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedNotebooks.equals(other.expungedNotebooks)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedWorkspaces();
               otherSet = other.isSetExpungedWorkspaces();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedWorkspaces.equals(other.expungedWorkspaces)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedTags();
               otherSet = other.isSetExpungedTags();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedTags.equals(other.expungedTags)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedSearches();
               otherSet = other.isSetExpungedSearches();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedSearches.equals(other.expungedSearches)) {
                     return false;
                  }
               }

               thisSet = this.isSetLinkedNotebooks();
               otherSet = other.isSetLinkedNotebooks();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.linkedNotebooks.equals(other.linkedNotebooks)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedLinkedNotebooks();
               otherSet = other.isSetExpungedLinkedNotebooks();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedLinkedNotebooks.equals(other.expungedLinkedNotebooks)) {
                     return false;
                  }
               }

               thisSet = this.isSetPreferences();
               otherSet = other.isSetPreferences();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  // Delegates to UserPreferences.equals once both sides are known to be non-null.
                  if (!this.preferences.equals(other.preferences)) {
                     return false;
                  }
               }

               thisSet = this.isSetNotesNoLongerSharedWithMe();
               otherSet = other.isSetNotesNoLongerSharedWithMe();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.notesNoLongerSharedWithMe.equals(other.notesNoLongerSharedWithMe)) {
                     return false;
                  }
               }

               thisSet = this.isSetLinkedAccounts();
               otherSet = other.isSetLinkedAccounts();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.linkedAccounts.equals(other.linkedAccounts)) {
                     return false;
                  }
               }

               thisSet = this.isSetExpungedLinkedAccounts();
               otherSet = other.isSetExpungedLinkedAccounts();
               if (thisSet || otherSet) {
                  if (!thisSet || !otherSet) {
                     return false;
                  }

                  if (!this.expungedLinkedAccounts.equals(other.expungedLinkedAccounts)) {
                     return false;
                  }
               }

               // Reached only after every field has matched.
               return true;
            }
         }
      }
   }

   /**
    * Returns 0 while the field is unset; call isSetChunkHighUSN to tell that apart from a real 0.
    */
   public int getChunkHighUSN() {
      return this.chunkHighUSN;
   }

   public long getCurrentTime() {
      return this.currentTime;
   }

   /**
    * Returns the internal list itself, or null when absent. Changes made through it show up in
    * later equals and write calls.
    */
   public List<String> getExpungedLinkedAccounts() {
      return this.expungedLinkedAccounts;
   }

   public List<String> getExpungedLinkedNotebooks() {
      return this.expungedLinkedNotebooks;
   }

   public List<String> getExpungedNotebooks() {
      return this.expungedNotebooks;
   }

   public List<String> getExpungedNotes() {
      return this.expungedNotes;
   }

   public List<String> getExpungedSearches() {
      return this.expungedSearches;
   }

   public List<String> getExpungedTags() {
      return this.expungedTags;
   }

   public List<String> getExpungedWorkspaces() {
      return this.expungedWorkspaces;
   }

   public List<LinkedAccount> getLinkedAccounts() {
      return this.linkedAccounts;
   }

   public List<LinkedNotebook> getLinkedNotebooks() {
      return this.linkedNotebooks;
   }

   public List<Notebook> getNotebooks() {
      return this.notebooks;
   }

   /**
    * Null means notes are absent. Code that walks the result must handle null, not only the empty
    * case.
    */
   public List<Note> getNotes() {
      return this.notes;
   }

   public List<String> getNotesNoLongerSharedWithMe() {
      return this.notesNoLongerSharedWithMe;
   }

   /**
    * Null when absent; the object returned is the one write will serialise.
    */
   public UserPreferences getPreferences() {
      return this.preferences;
   }

   public List<Resource> getResources() {
      return this.resources;
   }

   public List<SavedSearch> getSearches() {
      return this.searches;
   }

   public List<Tag> getTags() {
      return this.tags;
   }

   /**
    * Returns 0 before any value is set; validate, not this getter, enforces presence.
    */
   public int getUpdateCount() {
      return this.updateCount;
   }

   public List<NotebookRecord> getWorkspaces() {
      return this.workspaces;
   }

   /**
    * Every instance hashes to 0, which keeps hashCode consistent with equals however the fields
    * differ. Object.toString also builds on this value.
    */
   @Override
   public int hashCode() {
      return 0;
   }

   /**
    * Reads slot 1. The flag stays on until setChunkHighUSNIsSet(false) clears it; read only ever
    * turns flags on.
    */
   public boolean isSetChunkHighUSN() {
      return this.__isset_vector[1];
   }

   /**
    * Slot 0. It is turned on by the two-argument constructor, setCurrentTime and read, and
    * validate requires it.
    */
   public boolean isSetCurrentTime() {
      return this.__isset_vector[0];
   }

   /**
    * Presence for each list is plain null-ness, so a list emptied after creation still counts as
    * set and is still written, with a count of 0.
    */
   public boolean isSetExpungedLinkedAccounts() {
      boolean set;
      if (this.expungedLinkedAccounts != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetExpungedLinkedNotebooks() {
      boolean set;
      if (this.expungedLinkedNotebooks != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetExpungedNotebooks() {
      boolean set;
      if (this.expungedNotebooks != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetExpungedNotes() {
      boolean set;
      if (this.expungedNotes != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetExpungedSearches() {
      boolean set;
      if (this.expungedSearches != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetExpungedTags() {
      boolean set;
      if (this.expungedTags != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetExpungedWorkspaces() {
      boolean set;
      if (this.expungedWorkspaces != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetLinkedAccounts() {
      boolean set;
      if (this.linkedAccounts != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetLinkedNotebooks() {
      boolean set;
      if (this.linkedNotebooks != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetNotebooks() {
      boolean set;
      if (this.notebooks != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetNotes() {
      boolean set;
      if (this.notes != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetNotesNoLongerSharedWithMe() {
      boolean set;
      if (this.notesNoLongerSharedWithMe != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   /**
    * Set means non-null only; the contents of the preferences object are not examined.
    */
   public boolean isSetPreferences() {
      boolean set;
      if (this.preferences != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetResources() {
      boolean set;
      if (this.resources != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetSearches() {
      boolean set;
      if (this.searches != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   public boolean isSetTags() {
      boolean set;
      if (this.tags != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   /**
    * Slot 2, the second flag validate requires.
    */
   public boolean isSetUpdateCount() {
      return this.__isset_vector[2];
   }

   public boolean isSetWorkspaces() {
      boolean set;
      if (this.workspaces != null) {
         set = true;
      } else {
         set = false;
      }

      return set;
   }

   /**
    * Reads field headers until the stop marker and dispatches on field id. A known id arriving
    * with a different wire type is skipped rather than rejected, and so is any unknown id. Nothing
    * is cleared beforehand, so fields missing from the input keep whatever this instance already
    * held; reading into a new instance avoids mixing old and new values.
    */
   @Override
   public void read(TProtocol protocol) throws TException {
      while(true) {
         // The field header supplies both the wire type and the id that drive all the branching
         // below.
         TField field = protocol.readFieldBegin();
         byte type = field.type;
         // type 0 marks the end of the struct
         if (type == 0) {
            // Required fields can only be checked once the whole struct has been consumed, because
            // fields arrive in any order. For example, input with id 1 but no id 3 throws here
            // after all its other fields have been read.
            this.validate();
            return;
         }

         // One loop counter is shared by every list branch.
         int index;
         switch(field.id) {
         case 1:
            // Only the i64 type is accepted for id 1. An i32 sent under id 1 is skipped and leaves
            // currentTime unset, so validate then throws.
            if (type == 10) {
               this.currentTime = protocol.readI64();
               this.setCurrentTimeIsSet(true);
            } else {
               // Skip consumes the whole mistyped value, however deeply it nests, so the next
               // readFieldBegin starts at a field boundary.
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if (type == 8) {
               this.chunkHighUSN = protocol.readI32();
               this.setChunkHighUSNIsSet(true);
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 3:
            if (type == 8) {
               this.updateCount = protocol.readI32();
               this.setUpdateCountIsSet(true);
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 4:
            if (type == 15) {
               // The list header supplies the element count. The new ArrayList is sized to that
               // count and replaces any list this instance held before.
               TList list = protocol.readListBegin();
               this.notes = new ArrayList(list.size);

               // Each element is a nested struct read in place by its own read method. A count of
               // 0 gives an empty list that still counts as present.
               for(index = 0; index < list.size; ++index) {
                  Note note = new Note();
                  note.read(protocol);
                  this.notes.add(note);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 5:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.notebooks = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  Notebook notebook = new Notebook();
                  notebook.read(protocol);
                  this.notebooks.add(notebook);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 6:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.tags = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  Tag tag = new Tag();
                  tag.read(protocol);
                  this.tags.add(tag);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 7:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.searches = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  SavedSearch search = new SavedSearch();
                  search.read(protocol);
                  this.searches.add(search);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 8:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.resources = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  Resource resource = new Resource();
                  resource.read(protocol);
                  this.resources.add(resource);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 9:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.expungedNotes = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  // String lists read each element with readString; no nested struct is involved.
                  String value = protocol.readString();
                  this.expungedNotes.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 10:
            if (type == 15) {
               TList list = protocol.readListBegin();
               // A repeated id 10 builds a fresh list, so only the last occurrence survives.
               this.expungedNotebooks = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.expungedNotebooks.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 11:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.expungedTags = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.expungedTags.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 12:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.expungedSearches = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.expungedSearches.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 13:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.linkedNotebooks = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  LinkedNotebook linkedNotebook = new LinkedNotebook();
                  linkedNotebook.read(protocol);
                  this.linkedNotebooks.add(linkedNotebook);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 14:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.expungedLinkedNotebooks = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.expungedLinkedNotebooks.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 15:
            if (type == 12) {
               // A new object is created for every occurrence, so a repeated id 15 keeps only the
               // last preferences.
               this.preferences = new UserPreferences();
               this.preferences.read(protocol);
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 16:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.notesNoLongerSharedWithMe = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.notesNoLongerSharedWithMe.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 17:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.linkedAccounts = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  LinkedAccount linkedAccount = new LinkedAccount();
                  linkedAccount.read(protocol);
                  this.linkedAccounts.add(linkedAccount);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 18:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.expungedLinkedAccounts = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.expungedLinkedAccounts.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 19:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.workspaces = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  NotebookRecord workspace = new NotebookRecord();
                  workspace.read(protocol);
                  this.workspaces.add(workspace);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         case 20:
            if (type == 15) {
               TList list = protocol.readListBegin();
               this.expungedWorkspaces = new ArrayList(list.size);

               for(index = 0; index < list.size; ++index) {
                  String value = protocol.readString();
                  this.expungedWorkspaces.add(value);
               }
            } else {
               TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
            }
            break;
         // Unknown ids, including any above 20, are consumed and dropped; write cannot reproduce
         // them.
         default:
            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
         }
      }
   }

   /**
    * Storing the value also turns on slot 1, so write will emit it.
    */
   public void setChunkHighUSN(int chunkHighUSN) {
      this.chunkHighUSN = chunkHighUSN;
      this.setChunkHighUSNIsSet(true);
   }

   /**
    * Passing false hides the value from write and equals but leaves the stored int untouched.
    */
   public void setChunkHighUSNIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   /**
    * Marks slot 0 as well, meeting one of the two conditions validate checks.
    */
   public void setCurrentTime(long currentTime) {
      this.currentTime = currentTime;
      this.setCurrentTimeIsSet(true);
   }

   public void setCurrentTimeIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   /**
    * Stores the given reference as is; passing null makes the field absent.
    */
   public void setExpungedLinkedAccounts(List<String> expungedLinkedAccounts) {
      this.expungedLinkedAccounts = expungedLinkedAccounts;
   }

   /**
    * Only false has an effect: it nulls the list. Passing true cannot make a null list present;
    * use the setter or an addTo method for that.
    */
   public void setExpungedLinkedAccountsIsSet(boolean value) {
      if (!value) {
         this.expungedLinkedAccounts = null;
      }

   }

   public void setExpungedLinkedNotebooks(List<String> expungedLinkedNotebooks) {
      this.expungedLinkedNotebooks = expungedLinkedNotebooks;
   }

   public void setExpungedLinkedNotebooksIsSet(boolean value) {
      if (!value) {
         this.expungedLinkedNotebooks = null;
      }

   }

   public void setExpungedNotebooks(List<String> expungedNotebooks) {
      this.expungedNotebooks = expungedNotebooks;
   }

   public void setExpungedNotebooksIsSet(boolean value) {
      if (!value) {
         this.expungedNotebooks = null;
      }

   }

   public void setExpungedNotes(List<String> expungedNotes) {
      this.expungedNotes = expungedNotes;
   }

   /**
    * Clearing drops the whole list, so write omits id 9 entirely rather than writing an empty
    * list.
    */
   public void setExpungedNotesIsSet(boolean value) {
      if (!value) {
         this.expungedNotes = null;
      }

   }

   public void setExpungedSearches(List<String> expungedSearches) {
      this.expungedSearches = expungedSearches;
   }

   public void setExpungedSearchesIsSet(boolean value) {
      if (!value) {
         this.expungedSearches = null;
      }

   }

   public void setExpungedTags(List<String> expungedTags) {
      this.expungedTags = expungedTags;
   }

   public void setExpungedTagsIsSet(boolean value) {
      if (!value) {
         this.expungedTags = null;
      }

   }

   public void setExpungedWorkspaces(List<String> expungedWorkspaces) {
      this.expungedWorkspaces = expungedWorkspaces;
   }

   public void setExpungedWorkspacesIsSet(boolean value) {
      if (!value) {
         this.expungedWorkspaces = null;
      }

   }

   public void setLinkedAccounts(List<LinkedAccount> linkedAccounts) {
      this.linkedAccounts = linkedAccounts;
   }

   public void setLinkedAccountsIsSet(boolean value) {
      if (!value) {
         this.linkedAccounts = null;
      }

   }

   public void setLinkedNotebooks(List<LinkedNotebook> linkedNotebooks) {
      this.linkedNotebooks = linkedNotebooks;
   }

   public void setLinkedNotebooksIsSet(boolean value) {
      if (!value) {
         this.linkedNotebooks = null;
      }

   }

   public void setNotebooks(List<Notebook> notebooks) {
      this.notebooks = notebooks;
   }

   public void setNotebooksIsSet(boolean value) {
      if (!value) {
         this.notebooks = null;
      }

   }

   public void setNotes(List<Note> notes) {
      this.notes = notes;
   }

   public void setNotesIsSet(boolean value) {
      if (!value) {
         this.notes = null;
      }

   }

   public void setNotesNoLongerSharedWithMe(List<String> notesNoLongerSharedWithMe) {
      this.notesNoLongerSharedWithMe = notesNoLongerSharedWithMe;
   }

   public void setNotesNoLongerSharedWithMeIsSet(boolean value) {
      if (!value) {
         this.notesNoLongerSharedWithMe = null;
      }

   }

   /**
    * Stores the reference; null removes field 15 from write output and from equality checks.
    */
   public void setPreferences(UserPreferences preferences) {
      this.preferences = preferences;
   }

   public void setPreferencesIsSet(boolean value) {
      if (!value) {
         this.preferences = null;
      }

   }

   public void setResources(List<Resource> resources) {
      this.resources = resources;
   }

   public void setResourcesIsSet(boolean value) {
      if (!value) {
         this.resources = null;
      }

   }

   public void setSearches(List<SavedSearch> searches) {
      this.searches = searches;
   }

   public void setSearchesIsSet(boolean value) {
      if (!value) {
         this.searches = null;
      }

   }

   public void setTags(List<Tag> tags) {
      this.tags = tags;
   }

   public void setTagsIsSet(boolean value) {
      if (!value) {
         this.tags = null;
      }

   }

   /**
    * Sets the value and slot 2 together, like the two-argument constructor.
    */
   public void setUpdateCount(int updateCount) {
      this.updateCount = updateCount;
      this.setUpdateCountIsSet(true);
   }

   /**
    * Turning slot 2 off makes validate, and so write, throw until it is set again.
    */
   public void setUpdateCountIsSet(boolean value) {
      this.__isset_vector[2] = value;
   }

   public void setWorkspaces(List<NotebookRecord> workspaces) {
      this.workspaces = workspaces;
   }

   /**
    * As with the other list flags, false nulls the list and true is ignored.
    */
   public void setWorkspacesIsSet(boolean value) {
      if (!value) {
         this.workspaces = null;
      }

   }

   /**
    * Checks only currentTime and updateCount; optional fields are never checked. The message
    * appends toString, which here is Object.toString: the class name, an @ sign and the hash in
    * hex. Because hashCode returns 0, the result is app.model2.SyncChunk@0.
    */
   public void validate() throws TException {
      if (!this.isSetCurrentTime()) {
         throw new TProtocolException("Required field 'currentTime' is unset! Struct:" + this.toString());
      } else if (!this.isSetUpdateCount()) {
         throw new TProtocolException("Required field 'updateCount' is unset! Struct:" + this.toString());
      }
   }

   /**
    * Writes a field header and value for each present field in ascending id order, then a single
    * zero byte. Each list is framed with writeByte for the element type and writeI32 for the
    * count, the two values that read gets back from readListBegin as the list header.
    */
   @Override
   public void write(TProtocol protocol) throws TException {
      // Runs before anything is written, so a struct missing a required field throws without
      // leaving a partial field on the protocol.
      this.validate();
      // A required field, so it is written without any presence check.
      protocol.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
      protocol.writeI64(this.currentTime);
      // Optional: with its flag off, the field is omitted entirely, even when the stored value is
      // nonzero.
      if (this.isSetChunkHighUSN()) {
         protocol.writeFieldBegin(CHUNK_HIGH_USN_FIELD_DESC);
         protocol.writeI32(this.chunkHighUSN);
      }

      // updateCount is written without a check, like currentTime.
      protocol.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
      protocol.writeI32(this.updateCount);
      // A single iterator variable is reused for every list below.
      Iterator iterator;
      if (this.isSetNotes()) {
         protocol.writeFieldBegin(NOTES_FIELD_DESC);
         // list header: element type, then size
         protocol.writeByte((byte)12);
         // An empty but non-null list writes 0 here and then no elements, which read turns back
         // into an empty list.
         protocol.writeI32(this.notes.size());
         iterator = this.notes.iterator();

         // Each Note writes itself through its own write method.
         while(iterator.hasNext()) {
            ((Note)iterator.next()).write(protocol);
         }
      }

      if (this.isSetNotebooks()) {
         protocol.writeFieldBegin(NOTEBOOKS_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.notebooks.size());
         iterator = this.notebooks.iterator();

         while(iterator.hasNext()) {
            ((Notebook)iterator.next()).write(protocol);
         }
      }

      if (this.isSetTags()) {
         protocol.writeFieldBegin(TAGS_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.tags.size());
         iterator = this.tags.iterator();

         while(iterator.hasNext()) {
            ((Tag)iterator.next()).write(protocol);
         }
      }

      if (this.isSetSearches()) {
         protocol.writeFieldBegin(SEARCHES_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.searches.size());
         iterator = this.searches.iterator();

         while(iterator.hasNext()) {
            ((SavedSearch)iterator.next()).write(protocol);
         }
      }

      if (this.isSetResources()) {
         protocol.writeFieldBegin(RESOURCES_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.resources.size());
         iterator = this.resources.iterator();

         while(iterator.hasNext()) {
            ((Resource)iterator.next()).write(protocol);
         }
      }

      if (this.isSetExpungedNotes()) {
         protocol.writeFieldBegin(EXPUNGED_NOTES_FIELD_DESC);
         // 11 is the Thrift string code, used as the element type of every string list.
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedNotes.size());
         iterator = this.expungedNotes.iterator();

         // Each string is written with writeString, mirroring the readString loop in read.
         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      if (this.isSetExpungedNotebooks()) {
         protocol.writeFieldBegin(EXPUNGED_NOTEBOOKS_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedNotebooks.size());
         iterator = this.expungedNotebooks.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      if (this.isSetExpungedTags()) {
         protocol.writeFieldBegin(EXPUNGED_TAGS_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedTags.size());
         iterator = this.expungedTags.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      if (this.isSetExpungedSearches()) {
         protocol.writeFieldBegin(EXPUNGED_SEARCHES_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedSearches.size());
         iterator = this.expungedSearches.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      if (this.isSetLinkedNotebooks()) {
         protocol.writeFieldBegin(LINKED_NOTEBOOKS_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.linkedNotebooks.size());
         iterator = this.linkedNotebooks.iterator();

         while(iterator.hasNext()) {
            ((LinkedNotebook)iterator.next()).write(protocol);
         }
      }

      if (this.isSetExpungedLinkedNotebooks()) {
         protocol.writeFieldBegin(EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedLinkedNotebooks.size());
         iterator = this.expungedLinkedNotebooks.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      // A struct field has no list header: the field header is followed directly by the object's
      // own write.
      if (this.isSetPreferences()) {
         protocol.writeFieldBegin(PREFERENCES_FIELD_DESC);
         // The object is non-null here because isSetPreferences tests exactly that.
         this.preferences.write(protocol);
      }

      if (this.isSetNotesNoLongerSharedWithMe()) {
         protocol.writeFieldBegin(NOTES_NO_LONGER_SHARED_WITH_ME_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.notesNoLongerSharedWithMe.size());
         iterator = this.notesNoLongerSharedWithMe.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      if (this.isSetLinkedAccounts()) {
         protocol.writeFieldBegin(LINKED_ACCOUNTS_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.linkedAccounts.size());
         iterator = this.linkedAccounts.iterator();

         while(iterator.hasNext()) {
            ((LinkedAccount)iterator.next()).write(protocol);
         }
      }

      if (this.isSetExpungedLinkedAccounts()) {
         protocol.writeFieldBegin(EXPUNGED_LINKED_ACCOUNTS_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedLinkedAccounts.size());
         iterator = this.expungedLinkedAccounts.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      // Ids 19 and 20 are written last, after id 18, which keeps the field ids ascending.
      if (this.isSetWorkspaces()) {
         protocol.writeFieldBegin(WORKSPACES_FIELD_DESC);
         protocol.writeByte((byte)12);
         protocol.writeI32(this.workspaces.size());
         iterator = this.workspaces.iterator();

         while(iterator.hasNext()) {
            ((NotebookRecord)iterator.next()).write(protocol);
         }
      }

      // The last optional field; the zero stop byte that read looks for follows it.
      if (this.isSetExpungedWorkspaces()) {
         protocol.writeFieldBegin(EXPUNGED_WORKSPACES_FIELD_DESC);
         protocol.writeByte((byte)11);
         protocol.writeI32(this.expungedWorkspaces.size());
         iterator = this.expungedWorkspaces.iterator();

         while(iterator.hasNext()) {
            protocol.writeString((String)iterator.next());
         }
      }

      // field stop marker
      protocol.writeByte((byte)0);
   }
}
