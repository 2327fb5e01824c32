package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of content related to a note that the service found: what and where it is, who wrote it, and
 * how to show it.
 */
public class RelatedContent implements TBase<RelatedContent> {

    private static final TField SOURCE_ID_FIELD = new TField("sourceId", TType.STRING, (short) 1);
    private static final TField URL_FIELD = new TField("url", TType.STRING, (short) 2);
    private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 3);
    private static final TField DATE_FIELD = new TField("date", TType.I64, (short) 4);
    private static final TField CONTENT_TYPE_FIELD = new TField("contentType", TType.I32, (short) 5);
    private static final TField ACCESS_TYPE_FIELD = new TField("accessType", TType.I32, (short) 6);
    private static final TField VISIBLE_URL_FIELD = new TField("visibleUrl", TType.STRING, (short) 7);
    private static final TField CLIP_URL_FIELD = new TField("clipUrl", TType.STRING, (short) 8);
    private static final TField CONTACT_FIELD = new TField("contact", TType.STRUCT, (short) 9);
    private static final TField AUTHORS_FIELD = new TField("authors", TType.LIST, (short) 10);
    private static final TField TEASER_FIELD = new TField("teaser", TType.STRING, (short) 11);
    private static final TField SOURCE_NAME_FIELD = new TField("sourceName", TType.STRING, (short) 12);
    private static final TField SOURCE_FAVICON_URL_FIELD = new TField("sourceFaviconUrl", TType.STRING, (short) 13);
    private static final TField THUMBNAILS_FIELD = new TField("thumbnails", TType.LIST, (short) 14);

    private String sourceId;
    private String url;
    private String title;
    private long date;
    private boolean dateIsSet;
    private RelatedContentType contentType;
    private AccessType accessType;
    private String visibleUrl;
    private String clipUrl;
    private Contact2 contact;
    private List<String> authors;
    private String teaser;
    private String sourceName;
    private String sourceFaviconUrl;
    private List<RelatedContentImage> thumbnails;

    public String getSourceId() {
        return sourceId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSetUrl() {
        return url != null;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public RelatedContentType getContentType() {
        return contentType;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getVisibleUrl() {
        return visibleUrl;
    }

    public String getClipUrl() {
        return clipUrl;
    }

    public Contact2 getContact() {
        return contact;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceFaviconUrl() {
        return sourceFaviconUrl;
    }

    public List<RelatedContentImage> getThumbnails() {
        return thumbnails;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == TType.STRING) {
                        sourceId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        url = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        title = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I64) {
                        date = in.readI64();
                        dateIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        contentType = RelatedContentType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I32) {
                        accessType = AccessType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        visibleUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        clipUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRUCT) {
                        Contact2 s0 = new Contact2();
                        s0.read(in);
                        contact = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        authors = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.STRING) {
                        teaser = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.STRING) {
                        sourceName = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 13: {
                    if (field.type == TType.STRING) {
                        sourceFaviconUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 14: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<RelatedContentImage> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            RelatedContentImage s1 = new RelatedContentImage();
                            s1.read(in);
                            c0.add(s1);
                        }
                        thumbnails = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (sourceId != null) {
            out.writeFieldBegin(SOURCE_ID_FIELD);
            out.writeString(sourceId);
        }
        if (url != null) {
            out.writeFieldBegin(URL_FIELD);
            out.writeString(url);
        }
        if (title != null) {
            out.writeFieldBegin(TITLE_FIELD);
            out.writeString(title);
        }
        if (dateIsSet) {
            out.writeFieldBegin(DATE_FIELD);
            out.writeI64(date);
        }
        if (contentType != null) {
            out.writeFieldBegin(CONTENT_TYPE_FIELD);
            out.writeI32(contentType.getValue());
        }
        if (accessType != null) {
            out.writeFieldBegin(ACCESS_TYPE_FIELD);
            out.writeI32(accessType.getValue());
        }
        if (visibleUrl != null) {
            out.writeFieldBegin(VISIBLE_URL_FIELD);
            out.writeString(visibleUrl);
        }
        if (clipUrl != null) {
            out.writeFieldBegin(CLIP_URL_FIELD);
            out.writeString(clipUrl);
        }
        if (contact != null) {
            out.writeFieldBegin(CONTACT_FIELD);
            contact.write(out);
        }
        if (authors != null) {
            out.writeFieldBegin(AUTHORS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(authors.size());
            for (String e0 : authors) {
                out.writeString(e0);
            }
        }
        if (teaser != null) {
            out.writeFieldBegin(TEASER_FIELD);
            out.writeString(teaser);
        }
        if (sourceName != null) {
            out.writeFieldBegin(SOURCE_NAME_FIELD);
            out.writeString(sourceName);
        }
        if (sourceFaviconUrl != null) {
            out.writeFieldBegin(SOURCE_FAVICON_URL_FIELD);
            out.writeString(sourceFaviconUrl);
        }
        if (thumbnails != null) {
            out.writeFieldBegin(THUMBNAILS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(thumbnails.size());
            for (RelatedContentImage e0 : thumbnails) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
