/*
 * Keeps a note's CE attachments indexed both by named group and by CE reference, with running byte
 * totals for all of them and for images alone. add and remove change the two maps and both
 * counters together, so callers should go through them rather than edit the protected fields.
 * Iteration and getAttachments follow the insertion order of the reference map. The iterator
 * refuses removal, so groups and totals cannot drift from that map.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.util.MimeTypeResolver;
import logging2.Logger2;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AttachmentCollection implements Iterable<Attachment> {
    /**
     * A group exists only while it holds at least one attachment, because remove drops groups
     * that become empty.
     */
    protected LinkedHashMap<String, List<Attachment>> groups = new LinkedHashMap<>();
    /**
     * Maps each AttachmentCe's mCeReference to the attachment; a reference appears at most once
     * because add skips references already present.
     */
    protected LinkedHashMap<String, Attachment> attachmentsByReference = new LinkedHashMap<>();
    /**
     * Sums of mLength over stored attachments; the image sum counts only those whose mMime
     * MimeTypeResolver treats as an image.
     */
    protected long imageBytes = 0;
    protected long totalBytes = 0;

    static {
        Logger2.forTag(AttachmentCollection.class.getSimpleName());
    }

    public Collection<Attachment> getAttachments() {
        return this.attachmentsByReference.values();
    }

    /**
     * A null name gives an empty list, but an unknown name gives null from the map, so callers
     * must handle both.
     */
    public List<Attachment> getGroup(@Nullable String str) {
        if (str == null) {
            return Collections.emptyList();
        }
        return this.groups.get(str);
    }

    public void clear() {
        this.groups.clear();
        this.attachmentsByReference.clear();
        this.imageBytes = 0;
        this.totalBytes = 0;
    }

    /**
     * Returns the attachment only when both arguments are non-null, str2 is a stored reference,
     * the entry is an AttachmentCe and its hash hex equals str; any other case yields null.
     */
    public AttachmentCe findCe(@Nullable String str, @Nullable String str2) {
        Attachment attachment;
        if (!(str == null || str2 == null || (attachment = this.attachmentsByReference.get(str2)) == null || !(attachment instanceof AttachmentCe) || !attachment.getHashHex().equals(str))) {
            return (AttachmentCe) attachment;
        }
        return null;
    }

    @Nullable
    public Attachment getByReference(@Nullable String str) {
        if (str == null) {
            return null;
        }
        return this.attachmentsByReference.get(str);
    }

    public int size() {
        return this.attachmentsByReference.size();
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    /**
     * Counts groups rather than references, so it turns true once no group remains.
     */
    public boolean isEmpty() {
        return this.groups.size() == 0;
    }

    @Override // java.lang.Iterable
    public Iterator<Attachment> iterator() {
        // Wraps the map's iterator only to block remove, which would otherwise take entries out of
        // the reference map without touching groups or byte counts.
        final Iterator<Attachment> it = this.attachmentsByReference.values().iterator();
        return new Iterator<Attachment>() {
            @Override // java.util.Iterator
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override // java.util.Iterator
            public Attachment next() {
                return it.next();
            }

            @Override // java.util.Iterator
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public long getImageBytes() {
        return this.imageBytes;
    }

    @Nullable
    public String findResourceGuid(@NonNull String str) {
        for (Attachment attachment : this) {
            if ((attachment instanceof AttachmentCe) && ((AttachmentCe) attachment).mCeReference.equals(str)) {
                return attachment.getHashHex();
            }
        }
        return null;
    }

    /**
     * Only AttachmentCe instances are stored, and anything else is dropped without notice. A
     * reference already present is also ignored, so its bytes are never counted twice. Example:
     * adding a 2048-byte image to group "a" creates the group if needed and raises both totalBytes
     * and imageBytes by 2048.
     */
    public void add(@NonNull Attachment attachment, @NonNull String str) {
        if (attachment instanceof AttachmentCe) {
            AttachmentCe attachmentCe = (AttachmentCe) attachment;
            String str2 = attachmentCe.mCeReference;
            if (!this.attachmentsByReference.containsKey(str2)) {
                List<Attachment> list = this.groups.get(str);
                if (list == null) {
                    list = new LinkedList<>();
                    this.groups.put(str, list);
                }
                list.add(attachment);
                this.attachmentsByReference.put(str2, attachment);
                String str3 = attachmentCe.mMime;
                long j = attachmentCe.mLength;
                this.totalBytes += j;
                if (MimeTypeResolver.isImage(str3)) {
                    this.imageBytes += j;
                }
            }
        }
    }

    @Nullable
    public Attachment remove(@NonNull String str, @NonNull String str2) {
        // The reference entry is removed first, even when the group is absent; the group and the
        // counters change only if the group exists and the reference was found.
        Attachment remove = this.attachmentsByReference.remove(str2);
        List<Attachment> list = this.groups.get(str);
        if (!(list == null || remove == null)) {
            list.remove(remove);
            // The cast holds because add stores only AttachmentCe instances.
            AttachmentCe attachmentCe = (AttachmentCe) remove;
            String str3 = attachmentCe.mMime;
            // Negating the length lets the same += steps subtract. Example: removing that
            // 2048-byte image lowers both totals by 2048, and if it was the group's last member
            // the group itself is dropped.
            long j = -attachmentCe.mLength;
            this.totalBytes += j;
            if (MimeTypeResolver.isImage(str3)) {
                this.imageBytes += j;
            }
            if (list.isEmpty()) {
                this.groups.remove(str);
            }
        }
        return remove;
    }
}
