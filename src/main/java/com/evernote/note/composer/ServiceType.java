/*
 * Names the supported storage services by string ids. fromString lowercases its input and returns
 * the constant with a matching id, or null if none matches; a null input throws. toString returns
 * the id.
 */
package com.evernote.note.composer;

enum ServiceType {
   EVERNOTE("evernote"),
   GOOGLE_DRIVE("google-drive");

   private String name;

   private ServiceType(String name) {
      this.name = name;
   }

   public static ServiceType fromString(String value) {
      value = value.toLowerCase();
      ServiceType[] types = values();
      int count = types.length;

      for(int i = 0; i < count; ++i) {
         ServiceType type = types[i];
         if (value.equals(type.name)) {
            return type;
         }
      }

      return null;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
