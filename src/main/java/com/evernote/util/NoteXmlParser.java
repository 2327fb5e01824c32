/*
 * Reads notes and their resources from XML with a pull parser, builds Note and Resource objects
 * and hands them to a NoteSaver as each element opens and closes. parseNote walks the event stream
 * and dispatches on lowercased tag names. It uses the readData, readDate, readDouble and readShort
 * helpers to consume element text. The current note and resource are kept in locals, so child tags
 * fill whichever was opened last. The constructor flags decide whether each note's former service
 * level is recomputed from the account, the paywall trial status and the space link.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.EdamEncoder;
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper;
import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import codec.Base64Codec;
import app.image.ApplicationData;
import edam.Data;
import app.image.Note;
import app.image.NoteAttributes;
import app.image.Resource;
import edam.ResourceAttributes;
import app.image.ServiceLevel;
import logging2.Logger2;
import app.usestate.UseStatus;
import enml.XmlParserFactory;

public class NoteXmlParser {

    protected static final Logger2 logger = Logger2.forClass(NoteXmlParser.class);

    /**
     * One factory per instance; parseNote asks it for a new pull parser on each call, so calls do
     * not share parser state.
     */
    protected final XmlParserFactory parserFactory;

    /**
     * The pattern is yyyyMMdd, a literal T, HHmmss and a literal Z; the Z is plain text, so the
     * zone comes only from the UTC setting in the static block.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    /**
     * These three are read only when a <note> opens, and only when correctServiceLevel is true.
     */
    private boolean correctServiceLevel = false;
    private boolean defaultToBasic = false;
    private String spaceGuid = null;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Leaves service-level correction off, so parsed notes get no formerServiceLevel.
     */
    public NoteXmlParser() throws IOException {
        this(false, false, null);
    }

    /*
     * use this parse when need to correct service level
     */
    public NoteXmlParser(boolean correctServiceLevel, boolean defaultToBasic, String spaceGuid) throws IOException {
        this.correctServiceLevel = correctServiceLevel;
        this.defaultToBasic = defaultToBasic;
        this.spaceGuid = spaceGuid;
        parserFactory = new XmlParserFactory();
    }

    /**
     * Only an attribute named exactly encoding counts, and an explicit value other than base64
     * turns decoding off even for <data>. For example, <recognition> without an encoding attribute
     * is read as UTF-8 text.
     */
    private boolean isBase64(XmlPullParser xpp) {
        String encoding = null;
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if ("encoding".equals(xpp.getAttributeName(i))) {
                encoding = xpp.getAttributeValue(i);
                break;
            }
        }
        String name = xpp.getName().toLowerCase();
        // without an encoding attribute only <data> is base64
        return encoding != null ? "base64".equals(encoding) : "data".equals(name);
    }

    protected Data readData(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Must be called while the parser sits on the element's START_TAG, because the attributes
        // are inspected there before advancing.
        boolean decoded = isBase64(xpp);

        // nextToken moves onto the element's text, and the decoding below treats the body as that
        // single text token.
        xpp.nextToken(); // advance

        Data data = new Data();
        if (decoded) {
            // getTextCharacters fills dataLen with the start offset at index 0 and the length at
            // index 1 of the text inside buf.
            int[] dataLen = new int[2];
            char[] buf = xpp.getTextCharacters(dataLen);
            int len = dataLen[1];
            data.setBody(Base64Codec.decode(String.valueOf(buf).getBytes(), dataLen[0], len, 0));
            logger.info("Decoding data of length: " + len + " decoded size:" + data.getBody().length, null);
        } else {
            String body = xpp.getText();
            data.setBody(body.getBytes("UTF-8"));
        }
        // Size and hash are taken from the decoded bytes, not from the base64 text.
        data.setSize(data.getBody().length);
        data.setBodyHash(EdamEncoder.digest(data.getBody()));
        return data;
    }

    protected long readDate(XmlPullParser xpp) throws XmlPullParserException, IOException, ParseException {
        // nextText returns the element text and leaves the parser on its END_TAG; an unparsable
        // date throws ParseException out of parseNote.
        String text = xpp.nextText();
        return DATE_FORMAT.parse(text).getTime();
    }

    protected double readDouble(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String text = xpp.nextText();
        return Double.parseDouble(text);
    }

    protected short readShort(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Only the short range is accepted: text such as 40000 throws NumberFormatException, which
        // escapes parseNote unchecked.
        String text = xpp.nextText();
        return Short.parseShort(text);
    }

    /**
     * The saver is called in this order: assignGuid at <note>, initResource at each <resource> open,
     * and saveResource and saveNote at their closing tags. The saver receives the Resource before
     * its children are parsed and must keep the reference, because later tags fill it in place.
     * Tag names are matched case-insensitively.
     */
    public void parseNote(String templateId, InputStream inputStream, NoteSaver saver) throws XmlPullParserException, IOException, ParseException {
        XmlPullParser xpp = parserFactory.newPullParser();
        // The input is handed to the parser with UTF-8 as its encoding.
        xpp.setInput(inputStream, "UTF-8");
        Note note = null;
        Resource resource = null;
        int eventType = xpp.getEventType();
        String tagName = null;
        String attributeName = null;
        // Elements read with nextText are left on their END_TAG, and the next() at the bottom of
        // the loop steps past it. Their closing tags therefore never reach the END_TAG branch
        // below.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tagName = xpp.getName().toLowerCase();

                if ("note".equals(tagName)) {
                    note = new Note();
                    // Attributes are created up front, so that each note-level setter below can
                    // call getAttributes() without a null check.
                    note.setAttributes(new NoteAttributes());
                    NoteAttributes attrs = note.getAttributes();

                    // correct service level
                    if (correctServiceLevel) {
                        try {
                            int sl = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue();
                            if (PaywallConfigManager.getInstance().loadConfig().getFreeTrialStatus() == UseStatus.USING.getCode()) {
                                sl = ServiceLevel.PRO.getValue();
                            }
                            if (!TextUtils.isEmpty(spaceGuid)) {
                                // blockingFirst blocks the parsing thread until the first
                                // emission; an error and an empty stream both yield FALSE.
                                boolean isRelated = new VelviTraDbHelper().deleteRelated(spaceGuid).onErrorReturnItem(Boolean.FALSE).blockingFirst(Boolean.FALSE);
                                if (!isRelated) {
                                    sl = ServiceLevel.BASIC.getValue();
                                }
                            } else if (defaultToBasic) {
                                sl = ServiceLevel.BASIC.getValue();
                            }
                            attrs.setFormerServiceLevel(sl);
                        } catch (Exception e) {
                            logger.error("Error correctNoteServiceLevel: " + e, null);
                        }
                    }
                    // Called after formerServiceLevel is set and before any child element is
                    // parsed, so at this point the note holds only its attributes.
                    saver.assignGuid(note);
                } else if ("title".equals(tagName)) {
                    note.setTitle(xpp.nextText());
                } else if ("tag".equals(tagName)) {
                    // Each <tag> element appends one name, so repeated tags accumulate.
                    note.addToTagNames(xpp.nextText());
                } else if ("content".equals(tagName)) {
                    // next() rather than nextToken() is used here, so a body wrapped in CDATA is
                    // reported as TEXT and arrives as plain text.
                    xpp.next();
                    String content = xpp.getText();
                    note.setContent(content);
                    note.setContentHash(EdamEncoder.digest(note.getContent()));
                    // The length counts the string's UTF-16 chars, not encoded bytes.
                    note.setContentLength(note.getContent().length());
                } else if ("created".equals(tagName)) {
                    note.setCreated(readDate(xpp));
                } else if ("updated".equals(tagName)) {
                    note.setUpdated(readDate(xpp));
                } else if ("timestamp".equals(tagName)) {
                    // must be a resource
                    resource.getAttributes().setTimestamp(readDate(xpp));
                } else if ("altitude".equals(tagName)) {
                    note.getAttributes().setAltitude(readDouble(xpp));
                } else if ("longitude".equals(tagName)) {
                    note.getAttributes().setLongitude(readDouble(xpp));
                } else if ("latitude".equals(tagName)) {
                    note.getAttributes().setLatitude(readDouble(xpp));
                } else if ("author".equals(tagName)) {
                    note.getAttributes().setAuthor(xpp.nextText());
                } else if ("source-application".equals(tagName)) {
                    note.getAttributes().setSourceApplication(xpp.nextText());
                } else if ("source-url".equals(tagName)) {
                    note.getAttributes().setSourceURL(xpp.nextText());
                } else if ("longitude".equals(tagName)) {
                    note.getAttributes().setLatitude(readDouble(xpp));
                } else if ("longitude".equals(tagName)) {
                    note.getAttributes().setLatitude(readDouble(xpp));
                } else if ("source".equals(tagName)) {
                    note.getAttributes().setSource(xpp.nextText());
                } else if ("subject-date".equals(tagName)) {
                    note.getAttributes().setSubjectDate(readDate(xpp));
                } else if ("content-class".equals(tagName)) {
                    note.getAttributes().setContentClass(xpp.nextText());
                } else if ("application-data".equals(tagName)) {
                    // Reads the key attribute of this element; the value is the text token right
                    // after the start tag.
                    ApplicationData appdata = note.getAttributes().getApplicationData();

                    attributeName = null;
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                        if ("key".equals(xpp.getAttributeName(i))) {
                            attributeName = xpp.getAttributeValue(i);
                            break;
                        }
                    }
                    // A missing or empty key leaves appdata null, so the note's existing map stays
                    // unchanged.
                    if (TextUtils.isEmpty(attributeName)) {
                        appdata = null;
                    } else {
                        xpp.nextToken();
                        if (appdata == null) {
                            // The map is created on the first keyed entry and reused afterwards,
                            // because getApplicationData returns the one set below.
                            appdata = new ApplicationData();
                        }
                        appdata.putToFullMap(attributeName, xpp.getText());
                    }
                    if (appdata != null) {
                        note.getAttributes().setApplicationData(appdata);
                    }
                } else if ("place-name".equals(tagName)) {
                    note.getAttributes().setPlaceName(xpp.nextText());
                } else if ("resource".equals(tagName)) {
                    // Tags such as mime, width and data write into this object until </resource>
                    // clears the reference.
                    resource = new Resource();
                    saver.initResource(note, resource);
                } else if ("resource-attributes".equals(tagName)) {
                    // should be resource
                    resource.setAttributes(new ResourceAttributes());
                } else if ("mime".equals(tagName)) {
                    resource.setMime(xpp.nextText());
                } else if ("width".equals(tagName)) {
                    resource.setWidth(readShort(xpp));
                } else if ("duration".equals(tagName)) {
                    resource.setDuration(readShort(xpp));
                } else if ("height".equals(tagName)) {
                    resource.setHeight(readShort(xpp));
                } else if ("file-name".equals(tagName)) {
                    // file-name, reco-type, the camera tags, attachment and timestamp write to the
                    // resource's attributes, which exist only after <resource-attributes> has
                    // opened.
                    resource.getAttributes().setFileName(xpp.nextText());
                } else if ("recognition".equals(tagName)) {
                    // recognition and alternate-data also go through readData, but they are
                    // decoded from base64 only when they carry encoding="base64".
                    resource.setRecognition(readData(xpp));
                } else if ("data".equals(tagName)) {
                    resource.setData(readData(xpp));
                } else if ("alternate-data".equals(tagName)) {
                    resource.setAlternateData(readData(xpp));
                } else if ("reco-type".equals(tagName)) {
                    resource.getAttributes().setRecoType(xpp.nextText());
                } else if ("camera-make".equals(tagName)) {
                    resource.getAttributes().setCameraMake(xpp.nextText());
                } else if ("camera-model".equals(tagName)) {
                    resource.getAttributes().setCameraModel(xpp.nextText());
                } else if ("attachment".equals(tagName)) {
                    final String attbm = xpp.nextText();
                    // Only the exact strings true and false change the flag; any other text leaves
                    // it unset.
                    if ("true".equals(attbm)) {
                        resource.getAttributes().setAttachment(true);
                    } else if ("false".equals(attbm)) {
                        resource.getAttributes().setAttachment(false);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Runs on each END_TAG that reaches this branch but sets the template id only
                // once, at the first closing tag after a note opens, such as </content>. A
                // non-numeric or null templateId, or an end tag with no note open, throws inside
                // the try and is ignored, which leaves the id unset.
                try {
                    if (!note.getAttributes().isSetTemplateId()) {
                        note.getAttributes().setTemplateId(Integer.parseInt(templateId));
                    }
                } catch (Exception e) {
                    // do nothing
                }
                tagName = xpp.getName().toLowerCase();
                // saveResource runs before saveNote because a resource's closing tag comes first.
                // Clearing the reference keeps a finished resource from being filled by later
                // tags.
                if ("resource".equals(tagName)) {
                    saver.saveResource(note, resource);
                    resource = null;
                } else if ("note".equals(tagName)) {
                    saver.saveNote(note);
                    // Clearing note means a later <note> starts a new object with its own
                    // assignGuid call.
                    note = null;
                }
            }
            eventType = xpp.next();
        }
    }
}
