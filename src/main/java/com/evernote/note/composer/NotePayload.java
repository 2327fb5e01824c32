/*
 * Public mutable holder for a note's label and value, a list of Extra attachments and a map of
 * string extras, both starting empty.
 */
package com.evernote.note.composer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotePayload {
   public List<Extra> attachments = new ArrayList<>();
   public Map<String, String> extras = new HashMap<>();
   public String label;
   public String value;

   public NotePayload(String label, String value) {
      this.label = label;
      this.value = value;
   }

   /**
    * One named string value.
    */
   public static class Extra {
      public String name;
      public String value;

      public Extra(String name, String value) {
         this.name = name;
         this.value = value;
      }
   }
}
