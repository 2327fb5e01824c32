package com.evernote.client;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * NoteGuidResolver resolves note GUIDs through the guid_updates mapping table.
 */
public final class NoteGuidResolver {

    /**
     * Result of a resolution. depth is a kind code, not a hop count: 1 for a note found without
     * mapping, 2 when reached through mappings, 3 when a single mapping leads nowhere and the
     * original note is used.
     */
    public static final class GuidMapping {
        private final String originalGuid;
        private final String resolvedGuid;
        private final boolean linked;
        private final int depth;

        GuidMapping(@NonNull final String original, @NonNull final String resolved, final boolean type, final int d) {
            originalGuid = original;
            resolvedGuid = resolved;
            linked = type;
            depth = d;
        }

        public String getResolvedGuid() {
            return resolvedGuid;
        }

        public String getOriginalGuid() {
            return originalGuid;
        }

        public int getDepth() {
            return depth;
        }

        public boolean isLinked() {
            return linked;
        }

        /**
         * Compares all four fields; equals is not overridden.
         */
        public boolean isSameMapping(@NonNull final GuidMapping other) {
            return originalGuid.equals(other.originalGuid) &&
                    resolvedGuid.equals(other.resolvedGuid) &&
                    linked == other.linked &&
                    depth == other.depth;
        }
    }

    public enum ResolutionFailure {
        INVALID_GUID, NOT_FOUND, WRONG_NOTE_TYPE, AMBIGUOUS_MAPPING,
        MAPPING_CYCLE, MAPPING_TOO_DEEP, BROKEN_CHAIN, QUERY_ERROR
    }

    public static final class ResolutionException extends Exception {
        private final ResolutionFailure mFailure;

        ResolutionException(@NonNull final ResolutionFailure failure, String guid) {
            super(failure + " for note " + guid);
            mFailure = failure;
        }

        ResolutionException(@NonNull final ResolutionFailure failure, String guid, Throwable cause) {
            super(failure + " for note " + guid, cause);
            mFailure = failure;
        }

        public ResolutionFailure getFailure() {
            return mFailure;
        }
    }

    /**
     * True only for an existing row whose is_active is 1; a missing row gives false. A null or
     * empty guid gives INVALID_GUID, and any query error gives QUERY_ERROR.
     */
    static boolean isNoteActive(@NonNull final SQLiteDatabase db, String guid, boolean linked) throws ResolutionException {
        if (guid == null || guid.isEmpty()) {
            throw new ResolutionException(ResolutionFailure.INVALID_GUID, guid);
        }

        try (Cursor cursor = db.query(linked ? "linked_notes" : "notes",
                new String[]{"is_active"}, "guid=?",
                new String[]{guid}, null, null, null, "1")) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } catch (Exception e) {
            throw new ResolutionException(ResolutionFailure.QUERY_ERROR, guid, e);
        }
    }

    public static boolean isNoteActiveForAccount(@NonNull final Account2 account, String guid, boolean linked) throws ResolutionException {
        try {
            return isNoteActive(account.getDatabase().getReadableDatabase(), guid, linked);
        } catch (ResolutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResolutionException(ResolutionFailure.QUERY_ERROR, guid, e);
        }
    }

    /**
     * Follows the guid_updates mapping from the given note GUID to the GUID of a note that exists
     * locally in the table of the given type.
     *
     * @param db The database
     * @param guid The GUID of the note to resolve
     * @param linked whether the note is a linked note
     * @return the resolved mapping
     * @throws ResolutionException If the GUID is invalid, of the wrong note type, the mapping is ambiguous,
     *                             cyclic or too deep, the note cannot be found, or the query fails
     */
    @NonNull
    static GuidMapping resolveNoteMapping(@NonNull final SQLiteDatabase db, String guid, boolean linked) throws ResolutionException {
        final GuidUpdateReader reader = new GuidUpdateReader(db);
        if (guid == null || guid.isEmpty()) {
            throw new ResolutionException(ResolutionFailure.INVALID_GUID, guid);
        }

        try {
            String currentGuid = guid;
            int depth = 0;
            // Tracks the visited GUIDs to detect mapping cycles
            final Set<String> seen = new HashSet<>();
            // add returns false for a guid already visited, which ends the loop as a cycle.
            while (seen.add(currentGuid)) {
                // A guid found only in the other table is rejected instead of being followed
                // further.
                if (!reader.isNotePresent(currentGuid, linked) && reader.isNotePresent(currentGuid, !linked)) {
                    throw new ResolutionException(ResolutionFailure.WRONG_NOTE_TYPE, currentGuid);
                }
                final String newGuid = pickUniqueGuid(reader.getNewGuids(currentGuid), currentGuid);
                // No further mapping, so the walk stops here. Example: A maps to B and B exists,
                // giving (A, B, depth 2).
                if (newGuid == null) {
                    if (reader.isNotePresent(currentGuid, linked)) {
                        return new GuidMapping(guid, currentGuid, linked, depth != 0 ? 2 : 1);
                    }
                    // If A maps to a missing B but A itself exists, A is used with depth 3. Longer
                    // chains ending in a missing note give BROKEN_CHAIN, and an unmapped missing
                    // start gives NOT_FOUND.
                    if (depth != 1 || !reader.isNotePresent(guid, linked)) {
                        throw new ResolutionException(depth == 0 ? ResolutionFailure.NOT_FOUND : ResolutionFailure.BROKEN_CHAIN, currentGuid);
                    }
                    return new GuidMapping(guid, guid, linked, 3);
                }

                // Enforce some maximum depth on the possible mapping discovery
                if (++depth > 32) {
                    // Reached on the 33rd hop, so chains of up to 32 mappings are followed.
                    throw new ResolutionException(ResolutionFailure.MAPPING_TOO_DEEP, currentGuid);
                }
                currentGuid = newGuid;
            }

            throw new ResolutionException(ResolutionFailure.MAPPING_CYCLE, currentGuid);
        } catch (ResolutionException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, including SQLite errors, is reported as QUERY_ERROR against the
            // starting guid.
            throw new ResolutionException(ResolutionFailure.QUERY_ERROR, guid, e);
        }
    }

    /**
     * Reads the mapping for a given note guid (normal one or linked note). Will return
     * a {@link GuidMapping} with which the original note or replacement note can be accessed.
     */
    @NonNull
    public static GuidMapping resolveNoteMappingForAccount(@NonNull final Account2 account, String guid, boolean linked) throws ResolutionException {
        try {
            return resolveNoteMapping(account.getDatabase().getReadableDatabase(), guid, linked);
        } catch (ResolutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResolutionException(ResolutionFailure.QUERY_ERROR, guid, e);
        }
    }

    // The same new guid has to be found in all rows. Otherwise the mapping is treated as ambiguous
    private static String pickUniqueGuid(@NonNull final List<String> newGuids, String guid) throws ResolutionException {
        // No rows gives null. Example: [B, B] yields B, [B, C] gives AMBIGUOUS_MAPPING, and a null
        // or empty entry gives INVALID_GUID.
        String found = null;
        for (String g : newGuids) {
            if (g == null || g.isEmpty()) {
                throw new ResolutionException(ResolutionFailure.INVALID_GUID, guid);
            } else if (found == null || found.equals(g)) {
                found = g;
            } else {
                throw new ResolutionException(ResolutionFailure.AMBIGUOUS_MAPPING, guid);
            }
        }
        return found;
    }

    private static final class GuidUpdateReader {
        private final SQLiteDatabase database;

        GuidUpdateReader(@NonNull final SQLiteDatabase db) {
            database = db;
        }

        // Reads the mapping table, this doesn't check the types of the input/output guids
        public List<String> getNewGuids(String guid) {
            final List<String> guids = new ArrayList<>();
            // Only rows with a usn of 0 or more are read, and duplicate rows are returned as they
            // are.
            try (Cursor cur = database.query("guid_updates", new String[]{"new_guid"}, "old_guid=? AND usn>=?",
                    new String[]{guid, "0"}, null, null, null)) {
                while (cur.moveToNext()) {
                    guids.add(cur.getString(0));
                }
            }
            return guids;
        }

        public boolean isNotePresent(String guid, boolean linked) {
            // Checks existence only; is_active is ignored here.
            try (Cursor cursor = database.query(linked ? "linked_notes" : "notes",
                    new String[]{"guid"}, "guid=?",
                    new String[]{guid}, null, null, null, "1")) {
                return cursor.moveToFirst();
            }
        }
    }

}
