/*
 * Turns a book's lines and annotations into ENML note content. groupByChapter merges both lists
 * into one insertion-ordered map keyed by sourceUnique, collects each entry's uniquecheck and can
 * write the whole en-note document. buildNoteContent renders an already grouped map between a
 * header and footer that the caller supplies. Both send each entry through appendItemHtml, which
 * decides whether to print the chapter heading by comparing the entry with the previous one, and
 * through buildItemFragment, which produces the markup. removeSyncedEntries drops entries whose
 * ids are already stored, so only new ones are exported.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evernote.util.StringUtils2;
import com.obnevio.discoveryinxiang.common.store.StoreVarSerializer;
import com.obnevio.discoveryinxiang.exportnote.bean.ShowItemEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.StoreVarEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBaseEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.support.DiscoveryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoteHtmlExporter {

    /**
     * Returns null unless the header is non-blank, the footer is non-empty and the map has at
     * least one entry. The output is the header, then each entry's fragment in map order, then the
     * serialized metadata, then the footer. No tags are added around them, so the header and
     * footer must open and close the document.
     */
    public static String buildNoteContent(String header, String footer, Map<String, ShowItemEntity> groupedEntries,
            Map<String, List<String>> metadata) {
        if (StringUtils2.isBlank(header) || TextUtils.isEmpty(footer) || groupedEntries == null || groupedEntries.size() == 0) {
            return null;
        }
        StringBuilder contentBuilder = new StringBuilder(header);
        // index and keyList are passed through appendItemHtml so that each entry can look up the
        // entry before it; both must start at zero and empty.
        int index = 0;
        List<String> keyList = new ArrayList<>();
        for (Map.Entry<String, ShowItemEntity> entry : groupedEntries.entrySet()) {
            index = appendItemHtml(groupedEntries, contentBuilder, keyList, index, entry);
        }
        contentBuilder.append(StoreVarSerializer.serialize(metadata));
        contentBuilder.append(footer);
        return contentBuilder.toString();
    }

    /**
     * Returns null for a book that DiscoveryHelper.isEmptyBook rejects, or when nothing was
     * grouped. contentBuilder, lineEntryList and annotationEntryList are optional outputs. With a
     * null contentBuilder only the map is built, but appendItemHtml still sets the chapter-heading
     * flags on the entries.
     */
    public static Map<String, ShowItemEntity> groupByChapter(ZYBookEntity bookEntity, StringBuilder contentBuilder,
            List<String> lineEntryList, List<String> annotationEntryList) {
        if (DiscoveryHelper.isEmptyBook(bookEntity)) {
            return null;
        }
        List<ZYBaseEntity> annotateList = bookEntity.getAnnotateList();
        List<ZYBaseEntity> lineList = bookEntity.getLineList();
        Map<String, ShowItemEntity> groupedEntries = new LinkedHashMap<>();
        // Lines are grouped first, so an entry created here takes its chapter name from the line.
        // A later line with the same sourceUnique replaces the earlier one as the entry's line,
        // yet the uniquecheck of both is recorded.
        if (lineList != null && lineList.size() > 0) {
            for (ZYBaseEntity lineEntity : lineList) {
                String sourceUnique = lineEntity.getSourceUnique();
                if (groupedEntries.containsKey(sourceUnique)) {
                    ShowItemEntity itemEntity = groupedEntries.get(sourceUnique);
                    itemEntity.setLineEntity(lineEntity);
                } else {
                    ShowItemEntity itemEntity = new ShowItemEntity();
                    itemEntity.setLineEntity(lineEntity);
                    itemEntity.setChapterName(lineEntity.getChapterName());
                    groupedEntries.put(sourceUnique, itemEntity);
                }
                if (lineEntryList != null) {
                    lineEntryList.add(lineEntity.getUniquecheck());
                }
            }
        }
        // An annotation joins the entry that has the same sourceUnique, so an entry holds at most
        // one line and any number of annotations. An annotation with a new key starts its own
        // entry, named after its own chapter. Example: line L and annotations A1 and A2, all with
        // key k, give one entry {line L, annotations [A1, A2]}.
        if (annotateList != null && annotateList.size() > 0) {
            for (ZYBaseEntity annotateEntity : annotateList) {
                String sourceUnique = annotateEntity.getSourceUnique();
                if (groupedEntries.containsKey(sourceUnique)) {
                    ShowItemEntity itemEntity = groupedEntries.get(sourceUnique);
                    itemEntity.addAnnotateList(annotateEntity);
                } else {
                    ShowItemEntity itemEntity = new ShowItemEntity();
                    itemEntity.addAnnotateList(annotateEntity);
                    itemEntity.setChapterName(annotateEntity.getChapterName());
                    groupedEntries.put(sourceUnique, itemEntity);
                }
                if (annotationEntryList != null) {
                    annotationEntryList.add(annotateEntity.getUniquecheck());
                }
            }
        }
        // Each element of either list adds or updates an entry, so the map is empty only when both
        // lists were null or empty.
        if (groupedEntries.size() <= 0) {
            return null;
        }
        if (contentBuilder != null) {
            // Opens the ENML document: the XML prolog, the en-note doctype, the root element and
            // one styled wrapper div that holds every fragment.
            contentBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" +
                    "<div style=\"margin:0px auto; padding:5px; font-size:12pt;\">\n");
        }
        int index = 0;
        List<String> keyList = new ArrayList<>();
        // Iteration follows insertion order: entries started by lines come first, in line-list
        // order, and entries started by annotations with new keys follow.
        for (Map.Entry<String, ShowItemEntity> entry : groupedEntries.entrySet()) {
            index = appendItemHtml(groupedEntries, contentBuilder, keyList, index, entry);
        }
        if (contentBuilder != null) {
            contentBuilder.append("</div>\n");
        }
        // The id lists are embedded in the note under the keys lineList and annotateList, the
        // serialized names of StoreVarEntity's fields. The LinkedHashMap keeps lineList first.
        // Either list is null if the caller passed null.
        if (contentBuilder != null) {
            HashMap<String, List<String>> uniqueHashMap = new LinkedHashMap<>();
            uniqueHashMap.put("lineList", lineEntryList);
            uniqueHashMap.put("annotateList", annotationEntryList);
            contentBuilder.append(StoreVarSerializer.serialize(uniqueHashMap));
            contentBuilder.append("</en-note>");
        }
        return groupedEntries;
    }

    /**
     * Returns null when syncedIds is null or when every line and annotation already appears in its
     * lists. Otherwise it returns a new ZYBookEntity with the same id, name and author that holds
     * only the unsynced entries. bookEntity must be non-null. Each output list must be non-null
     * whenever the matching book list has entries, because it receives the uniquecheck of every
     * entry, synced or not.
     */
    public static ZYBookEntity removeSyncedEntries(StoreVarEntity syncedIds, ZYBookEntity bookEntity, List<String> lineEntryList,
            List<String> annotationEntryList) {
        if (syncedIds == null) {
            return null;
        }
        List<String> lineVarList = syncedIds.getLineList();
        List<String> annotateVarList = syncedIds.getAnnotateList();
        List<ZYBaseEntity> unsyncedLines = null;
        if (bookEntity.getLineList() != null && bookEntity.getLineList().size() > 0) {
            // The list is copied before filtering, so bookEntity's own list is left unchanged.
            // Example: lines with ids a, b and c and a stored lineList of [b] give unsyncedLines
            // [a, c], while lineEntryList receives a, b and c.
            unsyncedLines = new ArrayList<>();
            unsyncedLines.addAll(bookEntity.getLineList());
            for (ZYBaseEntity lineEntity : bookEntity.getLineList()) {
                if (lineVarList != null && lineVarList.contains(lineEntity.getUniquecheck())) {
                    unsyncedLines.remove(lineEntity);
                }
                // Every id is recorded, including synced ones, so the caller gets the full id set
                // and not just the new ids.
                lineEntryList.add(lineEntity.getUniquecheck());
            }
        }
        List<ZYBaseEntity> unsyncedNotes = null;
        if (bookEntity.getAnnotateList() != null && bookEntity.getAnnotateList().size() > 0) {
            unsyncedNotes = new ArrayList<>();
            unsyncedNotes.addAll(bookEntity.getAnnotateList());
            for (ZYBaseEntity annotateEntity : bookEntity.getAnnotateList()) {
                if (annotateVarList != null && annotateVarList.contains(annotateEntity.getUniquecheck())) {
                    unsyncedNotes.remove(annotateEntity);
                }
                annotationEntryList.add(annotateEntity.getUniquecheck());
            }
        }
        // A kind counts as empty when its source list was null or empty or when all of its entries
        // were already synced; only when both kinds are empty is null returned.
        boolean hasNoLines = unsyncedLines == null || unsyncedLines.size() == 0;
        boolean hasNoAnnotations = unsyncedNotes == null || unsyncedNotes.size() == 0;
        if (hasNoLines && hasNoAnnotations) {
            return null;
        }
        ZYBookEntity entity = new ZYBookEntity();
        entity.setBookId(bookEntity.getBookId());
        entity.setBookName(bookEntity.getBookName());
        entity.setAuthor(bookEntity.getAuthor());
        // A kind whose source list was null or empty is set to null here; a kind whose entries
        // were all synced is set to an empty list.
        entity.setAnnotateList(unsyncedNotes);
        entity.setLineList(unsyncedLines);
        return entity;
    }

    /**
     * Stores the entry's key at position index in keyList. It sets showChapterName for the first
     * entry, or when the previous entry's chapter name differs from this one, and clears it
     * otherwise. It appends the fragment when a builder is given and returns index + 1 for the
     * next call. Example: chapters X, X, Y give the flags true, false, true. The flags are written
     * onto the map's own objects, so a later pass recomputes them.
     */
    private static int appendItemHtml(Map<String, ShowItemEntity> groupedEntries, StringBuilder contentBuilder,
            List<String> keyList, int index, Map.Entry<String, ShowItemEntity> entry) {
        ShowItemEntity value = entry.getValue();
        keyList.add(entry.getKey());
        if (index == 0) {
            value.setShowChapterName(true);
        } else {
            String preKey = keyList.get(index - 1);
            ShowItemEntity preValue = groupedEntries.get(preKey);
            if (preValue == null || !preValue.getChapterName().equals(value.getChapterName())) {
                value.setShowChapterName(true);
            } else {
                value.setShowChapterName(false);
            }
        }
        if (contentBuilder != null) {
            contentBuilder.append(buildItemFragment(value));
        }
        return index + 1;
    }

    // Keeps user text from breaking the ENML markup; null stays null.
    private static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @SuppressLint("SimpleDateFormat")
    private static String buildItemFragment(ShowItemEntity value) {
        if (value == null) {
            return null;
        }
        ZYBaseEntity lineEntity = value.getLineEntity();
        List<ZYBaseEntity> annotateList = value.getAnnotateList();
        // The heading is emitted only when appendItemHtml set the flag; the chapter name is
        // escaped first.
        String chapterTitle = value.isShowChapterName()
                ? new StringBuilder("<div style=\"font-size:14pt; text-align:left; margin-top:0.5em; margin-bottom:0.3em;\">\n" +
                "<span style=\"font-size: 14pt; color: rgba(0, 181, 72, 1); font-weight: bold;\">")
                .append(escapeText(value.getChapterName())).append("</span>\n</div>\n").toString()
                : "";
        // These defaults are used when the entry has neither a line nor annotations, which leaves
        // the timestamp and summary spans empty.
        String chapterH =
                "<div style=\"padding-top:1em; padding-bottom:1em; \">\n<div style=\"font-size: 10pt; margin-bottom: 1em; padding-left: 8px; border-left: 5px solid rgb(237, 108, 0);\">\n<span style=\"font-size: 10pt; color: rgb(136, 136, 136);\">";
        String chapterU = "<div style=\"font-size:12pt;\">\n<span style=\"font-size: 12pt;\">";
        // The line entity takes priority, and its time and summary head the entry; without one,
        // the first annotation's time and summary are used instead.
        if (lineEntity != null) {
            long updateTime = lineEntity.getTime();
            // A new formatter is created on each call. The time is read as epoch milliseconds and
            // formatted in the device's default time zone, so 0 gives 1970-01-01 00:00:00 under
            // UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date updateDate = new Date(updateTime);
            chapterH = new StringBuilder("<div style=\"padding-top:1em; padding-bottom:1em; \">\n" +
                    "<div style=\"font-size: 10pt; margin-bottom: 1em; padding-left: 8px; border-left: 5px solid rgb(237, 108, 0);\">\n" +
                    "<span style=\"font-size: 10pt; color: rgb(136, 136, 136);\">").append(dateFormat.format(updateDate)).toString();
            chapterU = new StringBuilder("<div style=\"font-size:12pt;\">\n" +
                    "<span style=\"font-size: 12pt;\">").append(escapeText(lineEntity.getSummary())).toString();
        } else if (annotateList != null && annotateList.size() > 0) {
            ZYBaseEntity baseEntity = annotateList.get(0);
            long updateTime = baseEntity.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date updateDate = new Date(updateTime);
            chapterH = new StringBuilder("<div style=\"padding-top:1em; padding-bottom:1em; \">\n" +
                    "<div style=\"font-size: 10pt; margin-bottom: 1em; padding-left: 8px; border-left: 5px solid rgb(237, 108, 0);\">\n" +
                    "<span style=\"font-size: 10pt; color: rgb(136, 136, 136);\">").append(dateFormat.format(updateDate)).toString();
            chapterU = new StringBuilder("<div style=\"font-size:12pt;\">\n" +
                    "<span style=\"font-size: 12pt;\">").append(escapeText(baseEntity.getSummary())).toString();
        }
        // Both spans and their inner divs are closed here whichever branch ran, so each branch
        // supplies only the opening tags and the text. The outer padded div stays open.
        chapterH = chapterH + "</span>\n</div>\n";
        chapterU = chapterU + "</span>\n</div>\n";
        String annotationH = "";
        // Each annotation becomes one two-cell row holding a fixed label and the escaped remark;
        // all of an entry's annotations share one table.
        if (annotateList != null && annotateList.size() > 0) {
            annotationH = "<table style=\"font-size: 11pt; border-collapse: collapse; max-width: 100%;\">\n" +
                    "<colgroup>\n" +
                    "<col style=\"width: 48px;\"/>\n" +
                    "<col style=\"width: 80%;\"/>\n" +
                    "</colgroup>\n" +
                    "<tbody>\n";
            for (ZYBaseEntity baseEntity : annotateList) {
                String content = baseEntity.getRemark();
                annotationH = new StringBuilder().append(annotationH).append(
                        "<tr>\n<td style=\"vertical-align: top; width: 48px; padding: 8px; border: 1px solid;\">\n" +
                                "<span style=\"font-size: 11pt; color: rgb(169, 169, 169);\">注</span>\n</td>" +
                                "<td style=\"vertical-align: top; width: 80%; padding: 8px; border: 1px solid;\">\n" +
                                "<span style=\"font-size: 11pt; color: rgb(85, 85, 85);\">").append(escapeText(content)).append("</span>\n" +
                        "</td>\n" +
                        "</tr>\n").toString();
            }
            annotationH = annotationH + "</tbody>\n" +
                    "</table>";
        }
        // The final </div> closes the padded div that the opening of chapterH left open.
        return chapterTitle + chapterH + chapterU + annotationH + "<div>\n" +
                "<br/>\n" +
                "</div>\n" +
                "</div>\n";
    }
}
