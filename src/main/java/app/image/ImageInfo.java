/*
 * Holds size and location details for one image as a Thrift struct whose fields are all optional,
 * and moves it to and from a protocol stream. url counts as set when it is non-null. Each of the
 * four numeric fields has a flag in a boolean array, and the setters and read raise those flags.
 * read fills values and flags from incoming field headers until it meets a stop header. write
 * emits only the fields that are set, in id order, and equals compares only presence and the
 * values of set fields.
 */
package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.util.Objects;

public class ImageInfo implements TBase<ImageInfo> {
    /**
     * Descriptors used by write. The type code in each matches the value call that follows it: 11
     * with writeString, 8 with writeI32 and 4 with writeDouble. read checks the same codes before
     * reading a value.
     */
    private static final TField URL_FIELD = new TField("url", (byte) 11, (short) 1);
    private static final TField WIDTH_FIELD = new TField("width", (byte) 8, (short) 2);
    private static final TField HEIGHT_FIELD = new TField("height", (byte) 8, (short) 3);
    private static final TField PIXEL_RATIO_FIELD = new TField("pixelRatio", (byte) 4, (short) 4);
    private static final TField FILE_SIZE_FIELD = new TField("fileSize", (byte) 8, (short) 5);
    /**
     * Presence flags for the numeric fields: index 0 is width, 1 height, 2 pixelRatio and 3
     * fileSize. url has no slot because null marks it unset.
     */
    private boolean[] __isset_vector = new boolean[4];
    private int fileSize;
    private int height;
    private double pixelRatio;
    private String url;
    private int width;

    public ImageInfo() {}

    /**
     * Copies the flags first, then the values. Numeric values are copied even when their flag is
     * clear, so the raw getters also match. The url String reference is shared rather than
     * duplicated.
     */
    public ImageInfo(ImageInfo other) {
        boolean[] otherIsset = other.__isset_vector;
        System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
        if (other.isSetUrl()) {
            this.url = other.url;
        }
        this.width = other.width;
        this.height = other.height;
        this.pixelRatio = other.pixelRatio;
        this.fileSize = other.fileSize;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ImageInfo)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ImageInfo other = (ImageInfo) that;
        boolean thisUrlSet = isSetUrl();
        boolean otherUrlSet = other.isSetUrl();
        // A field mismatches when exactly one side has it set, or when both have it set with
        // different values. When neither side has it, the stored values are ignored, so width 5
        // and width 7, both unset, still compare equal.
        if ((thisUrlSet || otherUrlSet) && (!thisUrlSet || !otherUrlSet || !this.url.equals(other.url))) {
            return false;
        }
        boolean thisWidthSet = isSetWidth();
        boolean otherWidthSet = other.isSetWidth();
        if ((thisWidthSet || otherWidthSet) && (!thisWidthSet || !otherWidthSet || this.width != other.width)) {
            return false;
        }
        boolean thisHeightSet = isSetHeight();
        boolean otherHeightSet = other.isSetHeight();
        if ((thisHeightSet || otherHeightSet) && (!thisHeightSet || !otherHeightSet || this.height != other.height)) {
            return false;
        }
        boolean thisPixelRatioSet = isSetPixelRatio();
        boolean otherPixelRatioSet = other.isSetPixelRatio();
        if ((thisPixelRatioSet || otherPixelRatioSet)
                && (!thisPixelRatioSet || !otherPixelRatioSet || this.pixelRatio != other.pixelRatio)) {
            return false;
        }
        boolean thisFileSizeSet = isSetFileSize();
        boolean otherFileSizeSet = other.isSetFileSize();
        // The last field folds the same rule into the return value: equal only if both are unset,
        // or both are set to the same fileSize.
        return (!thisFileSizeSet && !otherFileSizeSet)
                || (thisFileSizeSet && otherFileSizeSet && this.fileSize == other.fileSize);
    }

    /**
     * Getters return the raw value whatever the flag says, so an unset number reads as 0 or 0.0.
     * Use the matching isSet method to tell an unset field from a real zero.
     */
    public int getFileSize() {
        return this.fileSize;
    }

    public int getHeight() {
        return this.height;
    }

    public double getPixelRatio() {
        return this.pixelRatio;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isSetFileSize() {
        return this.__isset_vector[3];
    }

    public boolean isSetHeight() {
        return this.__isset_vector[1];
    }

    public boolean isSetPixelRatio() {
        return this.__isset_vector[2];
    }

    public boolean isSetUrl() {
        return this.url != null;
    }

    public boolean isSetWidth() {
        return this.__isset_vector[0];
    }

    @Override
    public void read(TProtocol prot) throws TException {
        Objects.requireNonNull(prot);
        // Each pass consumes one field header. A field whose id is not 1 to 5, or whose type code
        // does not match the one expected for that id, is skipped whole so the stream stays
        // aligned for the next header.
        while (true) {
            TField field = prot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == 0) {
                return;
            }
            short fieldId = field.id;
            byte fieldType = field.type;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 5) {
                                TProtocolUtil.skip(prot, fieldType, Integer.MAX_VALUE);
                            } else if (fieldType == 8) {
                                this.fileSize = prot.readI32();
                                // Only a value actually read raises its flag. Fields absent from
                                // the stream keep whatever value and flag they had before read was
                                // called.
                                setFileSizeIsSet(true);
                            } else {
                                TProtocolUtil.skip(prot, fieldType, Integer.MAX_VALUE);
                            }
                        } else if (fieldType == 4) {
                            this.pixelRatio = prot.readDouble();
                            setPixelRatioIsSet(true);
                        } else {
                            TProtocolUtil.skip(prot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == 8) {
                        this.height = prot.readI32();
                        setHeightIsSet(true);
                    } else {
                        TProtocolUtil.skip(prot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == 8) {
                    this.width = prot.readI32();
                    setWidthIsSet(true);
                } else {
                    TProtocolUtil.skip(prot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == 11) {
                // No flag is set here, because the non-null string itself marks url as present.
                this.url = prot.readString();
            } else {
                TProtocolUtil.skip(prot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    public void setFileSize(int fileSize2) {
        this.fileSize = fileSize2;
        setFileSizeIsSet(true);
    }

    public void setFileSizeIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setHeight(int height2) {
        this.height = height2;
        setHeightIsSet(true);
    }

    public void setHeightIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setPixelRatio(double pixelRatio2) {
        this.pixelRatio = pixelRatio2;
        setPixelRatioIsSet(true);
    }

    public void setPixelRatioIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    /**
     * Passing null unsets url, since its presence is derived from null.
     */
    public void setUrl(String url2) {
        this.url = url2;
    }

    /**
     * Only false has an effect, and it clears url. True cannot mark url present without a value,
     * so it is ignored.
     */
    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }
    }

    public void setWidth(int width2) {
        this.width = width2;
        setWidthIsSet(true);
    }

    public void setWidthIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // Unset fields get no header at all, so a reader of the stream sees them as absent.
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD);
            oprot.writeString(this.url);
        }
        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_FIELD);
            oprot.writeI32(this.width);
        }
        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_FIELD);
            oprot.writeI32(this.height);
        }
        if (isSetPixelRatio()) {
            oprot.writeFieldBegin(PIXEL_RATIO_FIELD);
            oprot.writeDouble(this.pixelRatio);
        }
        if (isSetFileSize()) {
            oprot.writeFieldBegin(FILE_SIZE_FIELD);
            oprot.writeI32(this.fileSize);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
