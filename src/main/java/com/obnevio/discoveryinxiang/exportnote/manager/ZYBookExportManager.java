/*
 * Writes a book's notes into an existing note and shares them. saveBookNote blocks while
 * LoadEnmlSubscriber loads the note's ENML and parseStoreVar splits it around the stored var
 * element. It then drops entries that are already recorded, rebuilds the chapter HTML from what
 * remains and hands the result to NoteUploader. shareBook builds the chapter text and runs
 * ShareBookSubscriber off the main thread. Failures are reported through the shared callback.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.util.Base64Util;
import com.evernote.util.AccountUtils;
import com.obnevio.discoveryinxiang.exportnote.bean.ShowItemEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.StoreVarEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.common.callback.ExportCallback;
import com.obnevio.discoveryinxiang.note.upload.NoteUploader;
import com.obnevio.discoveryinxiang.support.DiscoveryHelper;

import com.google.gson.internal.Primitives;
import com.google.gson.Gson;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import io.reactivex.Single;

public class ZYBookExportManager {

    /**
     * Export callback.
     */
    ExportCallback callback;
    private Context context;

    /**
     * Instantiates a new Zy book export manager.
     *
     * @param callback the callback
     */
    public ZYBookExportManager(ExportCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Save book note.
     *
     * @param bookEntity   the book entity
     * @param authToken    the auth token
     * @param notebookGuid the notebook guid
     */
    public void saveBookNote(ZYBookEntity bookEntity, final String authToken,
            final String notebookGuid) {

        // An empty book reports a fixed failure message and stops before any account or network
        // access.
        if (DiscoveryHelper.isEmptyBook(bookEntity)) {
            if (callback != null) {
                callback.onExportFailed("暂无需要保存的笔记");
            }
            return;
        }
        final Account2 account = AccountUtils.accountManager().getAccount();
        try {
            LoadEnmlSubscriber subscriber = new LoadEnmlSubscriber(this, account, notebookGuid, false);
            // blockingGet holds the calling thread until the load on the io scheduler finishes;
            // exceptions thrown by the chain land in the catch below.
            Map<String, Object> parseMap = Single.create(subscriber).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .onErrorReturn(new ExportErrorMapper(ZYBookExportManager.this))
                    .blockingGet();
            // The keys read here are the ones parseStoreVar puts; a null or empty map means no
            // usable var element was found.
            if (parseMap != null && parseMap.size() > 0) {
                StoreVarEntity storeVarEntity = (StoreVarEntity) parseMap.get("var");
                String firstPart = (String) parseMap.get("enml_first_part");
                String secondPart = (String) parseMap.get("enml_second_part");

                final ArrayList<String> lineList = new ArrayList<>();
                final ArrayList<String> annotateList = new ArrayList<>();
                // Both lists are handed in empty and are later stored under their own names in the
                // map built below; a null result is reported as content already saved.
                ZYBookEntity dstBookEntity = NoteHtmlExporter.removeSyncedEntries(storeVarEntity,
                        bookEntity, lineList, annotateList);
                if (dstBookEntity == null) {
                    if (callback != null) {
                        callback.onExportFailed("已保存过相同的内容");
                    }
                    return;
                }
                // The collectors are null because only the chapter map is needed here, unlike
                // shareBook, which also collects text and ids.
                final Map<String, ShowItemEntity> chapterMaps = NoteHtmlExporter.groupByChapter(
                        dstBookEntity, null, null, null);

                HashMap<String, List<String>> map = new LinkedHashMap<>();
                map.put("lineList", lineList);
                map.put("annotateList", annotateList);

                // buildNoteContent receives the two parts that parseStoreVar cut around the old
                // var element, plus the new chapter map and the list map.
                String noteContent = NoteHtmlExporter.buildNoteContent(firstPart, secondPart, chapterMaps, map);

                // The same callback goes to the uploader, so later upload results can reach the
                // caller through it.
                NoteUploader uploader = new NoteUploader(this.context, callback);
                uploader.upload(authToken, noteContent, notebookGuid);

            } else {
                this.callback.onExportFailed(null);
            }
        } catch (Exception ex) {
            // Any exception in the steps above, including one from blockingGet, is printed and
            // reported without a message.
            ex.printStackTrace();
            this.callback.onExportFailed(null);
        }
    }

    /**
     * Share book.
     *
     * @param bookEntity    the book entity
     * @param notebookGuid  the notebook guid
     */
    public void shareBook(ZYBookEntity bookEntity, final String notebookGuid) {
        String bookContent = null;
        // For an empty book, or one whose chapter map comes out empty, bookContent stays null and
        // the share still runs with it.
        if (!DiscoveryHelper.isEmptyBook(bookEntity)) {
            final StringBuilder sbContent = new StringBuilder();
            final ArrayList<String> topLastLineIds = new ArrayList<>();
            final ArrayList<String> importTransMarkIds = new ArrayList<>();

            final Map<String, ShowItemEntity> chapterMaps = NoteHtmlExporter.groupByChapter(
                    bookEntity, sbContent, topLastLineIds, importTransMarkIds);
            if (chapterMaps != null && chapterMaps.size() > 0) {
                bookContent = sbContent.toString();
            }
        }

        ShareBookSubscriber subscriber = new ShareBookSubscriber(this, bookEntity, notebookGuid, bookContent, null);
        // The work runs on the io scheduler, and the result or error is delivered on the Android
        // main thread to the two consumers.
        Single.create(subscriber).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new NotebookNameConsumer(this), new ErrorConsumer(this));
    }

    /**
     * Returns a map with the keys var, enml_first_part and enml_second_part, or null when content
     * is empty, nothing matches or parsing fails. reader and content must hold the same text,
     * because the encoded text read by the parser is searched for in content.
     */
    static Map<String, Object> parseStoreVar(ZYBookExportManager zyBookExportManager,
            Reader reader, String content) {

        Map<String, Object> retMap = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(reader);
                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = xpp.getName();
                        // Tag names are compared in lowercase, so VAR or Var also match.
                        if ("var".equals(tagName.toLowerCase())) {
                            String base64Encode = xpp.nextText();
                            if (!TextUtils.isEmpty(base64Encode)) {
                                String base64Json = Base64Util.decodeBase64(base64Encode);
                                // A decoded payload counts only if it mentions lineList or
                                // annotateList; otherwise scanning continues to the next var
                                // element.
                                if (!TextUtils.isEmpty(base64Json) &&
                                        (base64Json.contains("lineList") ||
                                        base64Json.contains("annotateList"))) {

                                    // indexOf finds the first occurrence of the encoded text; a
                                    // position of 0, or -1 when it is not found, skips this
                                    // element.
                                    int start = content.indexOf(base64Encode);
                                    if (start > 0) {
                                        // The cut drops 27 characters before the encoded text and
                                        // 6 after it: for start 100 and an encoded length of 40,
                                        // firstPart is chars 0 to 72 and secondPart begins at char
                                        // 146.
                                        String firstPart = content.substring(0, start - 27);
                                        String secondPart = content.substring(start + base64Encode.length() + 6);

                                        StoreVarEntity storeVarEntity = Primitives.wrap(StoreVarEntity.class)
                                                .cast(new Gson().fromJson(base64Json, StoreVarEntity.class));

                                        retMap = new LinkedHashMap<>();
                                        retMap.put("var", storeVarEntity);
                                        retMap.put("enml_first_part", firstPart);
                                        retMap.put("enml_second_part", secondPart);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception ex) {
                // Parse or decode errors are printed and reported through the callback when one is
                // set, and null is returned.
                ex.printStackTrace();
                if (zyBookExportManager.callback != null) {
                    zyBookExportManager.callback.onExportFailed(null);
                }
            }
        }
        return retMap;
    }
}
