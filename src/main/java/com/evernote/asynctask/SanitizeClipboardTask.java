/*
 * Takes clipboard HTML and returns it rewritten, together with the attachments it references. The
 * background step first pulls resources from the src attributes of img and object tags and sorts
 * them into local content URIs, file URIs and remote URLs, repairing the HTML once if it fails to
 * parse. Local URIs become attachments directly. Remote URLs are downloaded in parallel into temp
 * files, with a latch that waits for all of them, and file URIs are copied into temp files. The
 * markup is then serialized again, with img tags that match a new attachment pointing at it.
 * Subclasses receive the Result2 on the UI thread by implementing onPostExecute.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.android.edam.note.repair.HtmlRepairer;
import com.evernote.android.permission.sharing.SharingContentProvider;
import com.evernote.client.Account2;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.PublicLinkParser;
import com.evernote.note.composer.richtext.HtmlEscaper;
import com.evernote.note.composer.richtext.ce.CeResourceHandler;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.download.DownloadListener2;

import logging2.Logger2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Any failure inside the background work is logged and reported, and a Result2 is still returned,
 * falling back to the input HTML.
 */
public abstract class SanitizeClipboardTask extends AsyncTask<Void, Void, SanitizeClipboardTask.Result2> {

    /**
     * The html field starts empty and is set to the input before any processing, so callers see
     * the original markup whenever sanitizing stops early.
     */
    public static class Result2 {
        protected String html = "";
        /**
         * Download callbacks may run on other threads, so additions during downloads lock on this
         * list.
         */
        protected List<Attachment> attachments = new ArrayList<Attachment>();

        public List<Attachment> getAttachments() {
            return attachments;
        }

        public String getHtml() {
            return html;
        }
    }

    protected static final Logger2 LOG = Logger2.forClass(SanitizeClipboardTask.class);

    /**
     * Markup fragments are written straight to the output byte stream while the HTML is
     * re-serialized, so each tag is rebuilt from these pieces.
     */
    private static final byte[] openBracket = "<".getBytes();
    private static final byte[] closeBracket = ">".getBytes();
    private static final byte[] closeTagStart = "</".getBytes();
    private static final byte[] selfCloseEnd = "/>".getBytes();
    private static final byte[] space = " ".getBytes();
    private static final byte[] attrValueStart = "=\"".getBytes();
    private static final byte[] quote = "\"".getBytes();

    public SanitizeClipboardTask(Account2 account, String html) {
        this.account = account;
        this.html = html;
        try {
            // Relaxed mode lets the XML pull parser accept HTML-like input. If factory creation
            // fails, the field stays null and doInBackground returns the input unchanged.
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setFeature(Xml.FEATURE_RELAXED, true);
        } catch (XmlPullParserException e) {
            LOG.error(e, null);
        }
    }

    protected Context context = Evernote.getAppContext();

    private Account2 account;
    private String html;
    private XmlPullParserFactory parserFactory;

    @Override
    protected SanitizeClipboardTask.Result2 doInBackground(Void... params) {
        SanitizeClipboardTask.Result2 result = new SanitizeClipboardTask.Result2();
        result.html = html;
        try {
            if (TextUtils.isEmpty(html)) {
                LOG.debug("input HTML is empty", null);
                return result;
            }

            if (parserFactory == null) {
                LOG.debug("pull parser is null", null);
                return result;
            }

            // Non-breaking space entities become plain spaces before parsing; both parsers also
            // define nbsp as a space for any occurrence that remains.
            byte[] htmlBytes = html.replaceAll("&nbsp;", " ").getBytes();
            List<ResourceRef> remoteResourceUrlList = new ArrayList<ResourceRef>();
            List<ResourceRef> localResourceUrlList = new ArrayList<ResourceRef>();
            List<ResourceRef> fileList = new ArrayList<ResourceRef>();
            try {
                // If this throws, htmlBytes keeps the unrepaired bytes and the lists keep whatever
                // was collected before the failure.
                htmlBytes = findResourceUrls(htmlBytes, remoteResourceUrlList, localResourceUrlList, fileList, true);
            } catch (Exception e) {
                LOG.error("Failed to parse out src urls, continuing with whatever we have at least.", e);
                CrashReporter.reportException(e);
            }
            // Local content resources only become attachments; they are not added to the src map,
            // so their tags are written back without hash, id or class changes.
            for (ResourceRef ref : localResourceUrlList) {
                ref.src = CeResourceHandler.httpToLocalUrl(ref.src);
                result.attachments.add(new Attachment(context, Uri.parse(ref.src), ref.type));
            }

            // Keys are each ref's src after the rewriting in these loops; values are the
            // attachments used later to rewrite matching img src attributes.
            final Map<String, Attachment> downloadList = new HashMap<String, Attachment>();
            final Map<String, Attachment> newMedia = downloadList;
            // One count per remote ref; the latch is released by the download callback's finally
            // block or, when starting the download throws, by the catch below.
            final CountDownLatch latch = new CountDownLatch(remoteResourceUrlList.size());
            for (ResourceRef ref : remoteResourceUrlList) {
                try {
                    ref.src = CeResourceHandler.httpToLocalUrl(ref.src);
                    final File tmpFile = createTempFileWithExtension(ref);
                    final ResourceRef fref = ref;
                    DownloadListener2 resListener = new DownloadListener2() {

                        @Override
                        public void onDownloadEvent(Uri uri, int event, Object bytesCompleted, long bytesExpected,
                                Object[] resultList) {
                            try {
                                // event 20 marks a finished download
                                if (event == 20 && bytesExpected > 0) {
                                    String type = fref.type;
                                    if (TextUtils.isEmpty(type) && resultList.length >= 1 && resultList[0] instanceof String) {
                                        String newType = (String) resultList[0];
                                        if (!TextUtils.isEmpty(newType)) {
                                            type = newType;
                                        }
                                    }

                                    Attachment att = new Attachment(context, Uri.fromFile(tmpFile), type);
                                    // Downloads that produce an empty file are logged and dropped,
                                    // so they neither become attachments nor have their tags
                                    // rewritten.
                                    if (att.mLength != 0) {
                                        synchronized (result.attachments) {
                                            result.attachments.add(att);
                                        }

                                        synchronized (newMedia) {
                                            newMedia.put(fref.src, att);
                                        }

                                        LOG.debug("download complete", null);
                                    } else {
                                        LOG.error("File length is 0", null);
                                    }
                                }
                            } catch (IOException e1) {
                                LOG.error("Failed to read attachment", e1);
                            } finally {
                                latch.countDown();
                            }
                        }
                    };

                    // The download runs asynchronously, and the listener's tmpFile and fref copies
                    // keep the values from this iteration.
                    account.getKeyStore().download(
                            Uri.parse(ref.src),
                            tmpFile.getPath(),
                            resListener,
                            null,
                            null
                    );
                } catch (Exception e) {
                    LOG.error("Failed to download attachment", e);
                    latch.countDown();
                }
            }

            try {
                // Blocks until all remote downloads report. If the thread is interrupted,
                // processing continues with whatever has finished so far.
                latch.await();
            } catch (InterruptedException e) {
                // ignored
            }

            LOG.debug("all downloads done", null);

            for (ResourceRef ref : fileList) {
                final File tmpFile = createTempFileWithExtension(ref);

                String fileName = ref.src;
                if (DisplayUtils.isFileUri(fileName)) {
                    fileName = fileName.substring(7);
                }

                File src = new File(fileName);
                boolean copyFailed = false;

                // A return value of -1 means the copy failed. The second try decodes the path, so
                // "a%20b.png" is read as "a b.png".
                if (FileUtils2.copyFile(src, tmpFile) == -1) {
                    // retry with the URL-decoded path
                    if (FileUtils2.copyFile(new File(URLDecoder.decode(fileName, "UTF-8")), tmpFile) == -1) {
                        LOG.error("Failed to copy file: " + ref.src, null);
                        copyFailed = true;
                    }
                }

                // The ref's src becomes the temp file path, and that path is the key stored in the
                // map below.
                ref.src = tmpFile.getAbsolutePath();
                Attachment att = new Attachment(context, Uri.fromFile(tmpFile), ref.attachmentType, null, ref.type, -1L, null, null);
                if (ref.fileSize != null) {
                    att.mMetaInfo = ref.fileSize;
                }
                if (ref.fileName != null) {
                    att.mFileName = ref.fileName;
                }
                // The hash from the markup is used only when neither copy worked, so the
                // attachment can still name its resource without file content.
                if (ref.hash != null && copyFailed) {
                    att.mResourceHash = EdamEncoder.hexToBytes(ref.hash);
                }
                result.attachments.add(att);
                newMedia.put(ref.src, att);
            }

            try {
                // The bytes parsed here are the ones returned by findResourceUrls, which are the
                // repaired bytes if a repair took place.
                result.html = findAndReplaceSrcUrls(newMedia, htmlBytes);
                if (result.html != null) {
                    result.html = result.html.replace("</col>roup&gt;", "</colgroup>");
                }
            } catch (Exception e) {
                LOG.error("Failed to replace src urls, returning the one with just the original src urls.", e);
                CrashReporter.reportException(e);
                // On a rewrite failure the original input is returned, without the nbsp
                // replacement, while the attachments already collected are kept.
                result.html = html;
            }
            LOG.debug("done converting note links if any", null);
        } catch (Exception e) {
            LOG.error("Failure sanitizing clip data", e);
            CrashReporter.reportException(e);
        }
        return result;
    }

    @NonNull
    private File createTempFileWithExtension(ResourceRef ref) throws IOException {
        String ext = getFileExtension(ref);
        String prefix = getFileName(ref);
        if (prefix != null) {
            prefix = prefix.replaceAll("[^a-zA-Z0-9.-]", "_") + "_";
        }

        return DisplayUtils.createTempFile(prefix, ext);
    }

    @Override
    protected abstract void onPostExecute(Result2 sanitizedHtml);

    /**
     * Re-serializes the parsed document token by token into bytes. It keeps start tags, end tags,
     * text, CDATA and entity references; other token types, such as comments and processing
     * instructions, fall through the switch and are dropped.
     */
    private String findAndReplaceSrcUrls(Map<String, Attachment> resourceHashMap, byte[] htmlBytes) throws Exception {
        LOG.debug("findAndReplaceSrcUrls", null);
        ByteArrayOutputStream ostream = new ByteArrayOutputStream(htmlBytes.length);
        StringBuilder sb = new StringBuilder();
        // Filled by getTextCharacters with the start offset and the length of the current text in
        // the returned buffer.
        int[] tmp = new int[2];

        PublicLinkParser linkParser = new PublicLinkParser(account);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(new ByteArrayInputStream(htmlBytes), "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.END_TAG: {
                    // End tags are lower-cased and br end tags are skipped, because the br start
                    // tag is already written self-closed as "<br />".
                    String tag = parser.getName().toLowerCase();
                    if (!tag.equals("br")) {
                        ostream.write(closeTagStart);
                        ostream.write(tag.getBytes());
                        ostream.write(closeBracket);
                    }
                    break;
                }
                case XmlPullParser.START_TAG: {
                    String tag = parser.getName();
                    ostream.write(openBracket);
                    ostream.write(tag.getBytes());
                    byte[] base64 = null;
                    boolean hasHash = false, hasSrc = false;
                    String urlClass = null;

                    // Only img tags get src rewriting and media attributes; every other tag only
                    // has internal attributes removed and, for anchors, its href parsed.
                    if ("img".equals(tag)) {
                        int attCount = parser.getAttributeCount();
                        Attachment resourceMatch = null;
                        for (int i = 0; i < attCount; i++) {
                            String attName = parser.getAttributeName(i);
                            String attValue = parser.getAttributeValue(i);

                            switch (attName) {
                                case "src": {
                                    hasSrc = true;
                                    // The map lookup uses the exact attribute value, so only an
                                    // src that equals a key gets the attachment URI.
                                    resourceMatch = resourceHashMap.get(attValue);
                                    if (resourceMatch != null) {
                                        attValue = resourceMatch.getUri().toString();
                                    }
                                    break;
                                }
                                case "hash": {
                                    hasHash = true;
                                    break;
                                }
                                case "class": {
                                    urlClass = attValue;
                                    // continue skips writing the attribute here; the class is
                                    // written after the loop, and only when no attachment matched.
                                    continue;
                                }
                                default: {
                                    if (isInternalAttr(attName)) {
                                        continue;
                                    }

                                    break;
                                }
                            }

                            ostream.write(space);
                            ostream.write(attName.getBytes());
                            ostream.write(attrValueStart);
                            sb.setLength(0);
                            char[] data = attValue.toCharArray();
                            HtmlEscaper.escape(sb, null, 0, data.length, data);
                            ostream.write(sb.toString().getBytes());
                            ostream.write(quote);
                        }

                        // A matched image gets the attachment's hex hash as hash (unless one was
                        // already present) and as id, plus the class "en-media", which replaces
                        // its original class.
                        if (resourceMatch != null) {
                            base64 = resourceMatch.getHashHex().getBytes();

                            if (!hasHash) {
                                ostream.write(space);
                                ostream.write("hash".getBytes());
                                ostream.write(attrValueStart);
                                ostream.write(base64);
                                ostream.write(quote);
                            }

                            ostream.write(space);
                            ostream.write("id".getBytes());
                            ostream.write(attrValueStart);
                            ostream.write(base64);
                            ostream.write(quote);

                            ostream.write(space);
                            ostream.write("class".getBytes());
                            ostream.write(attrValueStart);
                            ostream.write("en-media".getBytes());
                            ostream.write(quote);
                        } else if (!TextUtils.isEmpty(urlClass)) {
                            ostream.write(space);
                            ostream.write("class".getBytes());
                            ostream.write(attrValueStart);
                            sb.setLength(0);
                            char[] classData = urlClass.toCharArray();
                            HtmlEscaper.escape(sb, null, 0, classData.length, classData);
                            ostream.write(sb.toString().getBytes());
                            ostream.write(quote);
                        }

                        if (!hasSrc) {
                            LOG.error("!!!!!src NOT FOUND!!!!!!", null);
                        }
                    } else {
                        boolean parsePublicLinks = "a".equals(tag);
                        int attCount = parser.getAttributeCount();
                        for (int i = 0; i < attCount; i++) {
                            String attName = parser.getAttributeName(i);
                            String attValue = parser.getAttributeValue(i);
                            if (parsePublicLinks && attName.equals("href")) {
                                // The sink keeps only the last text or link it receives, and a
                                // link takes precedence over text; that value replaces the href.
                                attValue = linkParser.parse(
                                        attValue, new PublicLinkParser.Sink<String>() {

                                            String text;
                                            String link;

                                            @Override
                                            public String result() {
                                                return link != null
                                                        ? link : text;
                                            }

                                            @Override
                                            public void appendText(String text) {
                                                this.text = text;
                                            }

                                            @Override
                                            public void appendLink(String text, String link) {
                                                this.text = text;
                                                this.link = link;
                                            }
                                        }
                                );
                            }
                            // Internal attributes are dropped from every tag, while the href,
                            // parsed or not, is written like any other attribute.
                            if (!isInternalAttr(attName)) {
                                ostream.write(space);
                                ostream.write(attName.getBytes());
                                ostream.write(attrValueStart);
                                sb.setLength(0);
                                char[] data = attValue.toCharArray();
                                HtmlEscaper.escape(sb, null, 0, data.length, data);
                                ostream.write(sb.toString().getBytes());
                                ostream.write(quote);
                            }
                        }
                    }

                    if (tag.equals("br")) {
                        ostream.write(space);
                        ostream.write(selfCloseEnd);
                    } else {
                        ostream.write(closeBracket);
                    }

                    break;
                }
                case XmlPullParser.ENTITY_REF:
                case XmlPullParser.CDSECT:
                case XmlPullParser.TEXT: {
                    // Text, CDATA and entity references are written out escaped.
                    char[] text = parser.getTextCharacters(tmp);
                    sb.setLength(0);
                    HtmlEscaper.escape(sb, null, tmp[0], tmp[1], text);
                    ostream.write(sb.toString().getBytes());
                    break;
                }
            }
            eventType = parser.nextToken();
        }

        return ostream.toString();
    }

    /**
     * Adds img and object resources to the three lists and returns the bytes to parse next, which
     * are the repaired bytes when a repair occurred. Exceptions other than XmlPullParserException
     * propagate to the caller.
     */
    private byte[] findResourceUrls(byte[] inputHtmlBytes,
                                    List<ResourceRef> remoteResources,
                                    List<ResourceRef> localResources,
                                    List<ResourceRef> fileResources,
                                    boolean canRetryAfterRepair) throws Exception {
        LOG.debug("Looking for src urls, allowTagSoup = " + canRetryAfterRepair, null);
        try {
            XmlPullParser p = parserFactory.newPullParser();
            p.setInput(new ByteArrayInputStream(inputHtmlBytes), "UTF-8");
            p.defineEntityReplacementText("nbsp", " ");
            int eventType = p.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = p.getName();
                    if ("img".equals(tag) || "object".equals(tag)) {
                        int attCount = p.getAttributeCount();
                        // The ref is added to a list as soon as src is seen, and later attributes
                        // still fill the same object because the list holds a reference.
                        ResourceRef ref = new ResourceRef();
                        for (int i = 0; i < attCount; ++i) {
                            String name = p.getAttributeName(i);
                            String value = p.getAttributeValue(i);
                            if ("src".equals(name)) {
                                ref.src = value;
                                // The order of checks sets the category: the content provider or
                                // sharing authority means local, a "file" prefix means file,
                                // "data:" is ignored, and anything else, including null, counts as
                                // remote.
                                if (ref.src == null ||
                                        (!ref.src.startsWith(ProviderContract.CONTENT_URI.toString()) && !ref.src.startsWith("content://" + SharingContentProvider.authority))) {
                                    if (ref.src == null || !ref.src.startsWith("file")) {
                                        if (ref.src == null || !ref.src.startsWith("data:")) {
                                            remoteResources.add(ref);
                                        }
                                    } else {
                                        fileResources.add(ref);
                                    }
                                } else {
                                    localResources.add(ref);
                                }
                            } else if ("hash".equals(name)) {
                                ref.hash = value;
                            } else if ("type".equals(name)) {
                                ref.type = value;
                            } else if ("attachment_type".equals(name)) {
                                try {
                                    // A value that is not a number leaves attachmentType at 0.
                                    ref.attachmentType = Integer.parseInt(value);
                                } catch (NumberFormatException ex) {
                                    // ignored
                                }
                            } else if ("filesize".equals(name)) {
                                ref.fileSize = value;
                            } else if ("filename".equals(name)) {
                                ref.fileName = value;
                            }
                        }
                    }
                }

                eventType = p.nextToken();
            }
        } catch (XmlPullParserException e) {
            // Repair the HTML and parse it once more
            if (canRetryAfterRepair) {
                LOG.error("Failed parsing HTML, retrying after repair", e);

                // The lists are cleared so that refs from the failed pass are not duplicated by
                // the retry.
                remoteResources.clear();
                localResources.clear();
                fileResources.clear();

                //also need to repair the html
                ByteArrayOutputStream repair = new ByteArrayOutputStream();
                HtmlRepairer.Options options = new HtmlRepairer.Options();

                options.strictMode = false;
                options.fixNesting = true;
                options.closeTags = true;

                HtmlRepairer.repair(new ByteArrayInputStream(inputHtmlBytes), repair, options);
                inputHtmlBytes = repair.toByteArray();

                // Passing false limits the work to one repair; a second parse failure is only
                // logged, and the repaired bytes are still returned.
                findResourceUrls(inputHtmlBytes, remoteResources, localResources, fileResources, false);
            } else {
                LOG.error("Failed parsing HTML even after repair", e);
            }
        }

        return inputHtmlBytes;
    }

    private String getFileExtension(ResourceRef ref) {
        String fileName = getSrcWithoutQuery(ref.src);
        // The path is cut at the last slash first, so a dot in a directory name is not taken as
        // the extension.
        int pos = fileName.lastIndexOf("/");
        if (pos >= 0) {
            fileName = fileName.substring(pos + 1);
        }
        String suffix = null;
        pos = fileName.lastIndexOf(".");
        if (pos >= 0) {
            suffix = fileName.substring(pos);
        }

        // Returns null when the last path segment has no dot.
        return suffix;
    }

    private String getFileName(ResourceRef ref) {
        String fileName = null;
        String srcWithoutQuery = getSrcWithoutQuery(ref.src);
        int pos = srcWithoutQuery.lastIndexOf("/");
        if (pos != -1) {
            // The substring keeps the leading slash, and the prefix cleanup later turns that slash
            // into an underscore.
            fileName = srcWithoutQuery.substring(pos);

            pos = fileName.lastIndexOf(".");
            if (pos != -1) {
                fileName = fileName.substring(0, pos);
            }
        }

        return fileName;
    }

    private String getSrcWithoutQuery(String src) {
        // Everything from the first question mark onward is dropped, so query strings do not
        // affect the name or extension.
        int pos = src.indexOf("?");
        if (pos != -1) {
            src = src.substring(0, pos);
        }

        return src;
    }

    /**
     * Lists metadata attributes that the serializer drops from every tag.
     */
    private boolean isInternalAttr(String attr) {
        switch (attr) {
            case "filename":
            case "filesize":
            case "attachment_type":
            case "thumbnailURL":
            case "contextURL":
            case "defaultActionURL":
                return true;
            default:
                return false;
        }
    }

    /**
     * Carries the attributes of one img or object tag from discovery to the copy or download step;
     * src is overwritten with the local or temp path during processing.
     */
    private static class ResourceRef {
        String src;
        String hash;
        String type;
        String fileSize;
        String fileName;
        int attachmentType = 0;
    }
}
