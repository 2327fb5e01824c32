package edam;

import app.image.ApplicationData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A resource's attributes: when and where it was made, its file name, camera, recognition type and
 * whether it is an attachment.
 */
public class ResourceAttributes implements TBase<ResourceAttributes> {

    private static final TField TIMESTAMP_FIELD = new TField("timestamp", TType.I64, (short) 1);
    private static final TField LATITUDE_FIELD = new TField("latitude", TType.DOUBLE, (short) 2);
    private static final TField LONGITUDE_FIELD = new TField("longitude", TType.DOUBLE, (short) 3);
    private static final TField ALTITUDE_FIELD = new TField("altitude", TType.DOUBLE, (short) 4);
    private static final TField CAMERA_MAKE_FIELD = new TField("cameraMake", TType.STRING, (short) 5);
    private static final TField CAMERA_MODEL_FIELD = new TField("cameraModel", TType.STRING, (short) 6);
    private static final TField RECO_TYPE_FIELD = new TField("recoType", TType.STRING, (short) 7);
    private static final TField FILE_NAME_FIELD = new TField("fileName", TType.STRING, (short) 8);
    private static final TField ATTACHMENT_FIELD = new TField("attachment", TType.BOOL, (short) 9);
    private static final TField APPLICATION_DATA_FIELD = new TField("applicationData", TType.STRUCT, (short) 10);

    private long timestamp;
    private boolean timestampIsSet;
    private double latitude;
    private boolean latitudeIsSet;
    private double longitude;
    private boolean longitudeIsSet;
    private double altitude;
    private boolean altitudeIsSet;
    private String cameraMake;
    private String cameraModel;
    private String recoType;
    private String fileName;
    private boolean attachment;
    private boolean attachmentIsSet;
    private ApplicationData applicationData;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        timestampIsSet = true;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        latitudeIsSet = true;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        longitudeIsSet = true;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        altitudeIsSet = true;
    }

    public String getCameraMake() {
        return cameraMake;
    }

    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public boolean isSetCameraMake() {
        return cameraMake != null;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public boolean isSetCameraModel() {
        return cameraModel != null;
    }

    public void setRecoType(String recoType) {
        this.recoType = recoType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSetFileName() {
        return fileName != null;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
        attachmentIsSet = true;
    }

    public boolean isSetAttachment() {
        return attachmentIsSet;
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return applicationData != null;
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
                    if (field.type == TType.I64) {
                        timestamp = in.readI64();
                        timestampIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.DOUBLE) {
                        latitude = in.readDouble();
                        latitudeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.DOUBLE) {
                        longitude = in.readDouble();
                        longitudeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.DOUBLE) {
                        altitude = in.readDouble();
                        altitudeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        cameraMake = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        cameraModel = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        recoType = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        fileName = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.BOOL) {
                        attachment = in.readBool();
                        attachmentIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRUCT) {
                        ApplicationData s0 = new ApplicationData();
                        s0.read(in);
                        applicationData = s0;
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
        if (timestampIsSet) {
            out.writeFieldBegin(TIMESTAMP_FIELD);
            out.writeI64(timestamp);
        }
        if (latitudeIsSet) {
            out.writeFieldBegin(LATITUDE_FIELD);
            out.writeDouble(latitude);
        }
        if (longitudeIsSet) {
            out.writeFieldBegin(LONGITUDE_FIELD);
            out.writeDouble(longitude);
        }
        if (altitudeIsSet) {
            out.writeFieldBegin(ALTITUDE_FIELD);
            out.writeDouble(altitude);
        }
        if (cameraMake != null) {
            out.writeFieldBegin(CAMERA_MAKE_FIELD);
            out.writeString(cameraMake);
        }
        if (cameraModel != null) {
            out.writeFieldBegin(CAMERA_MODEL_FIELD);
            out.writeString(cameraModel);
        }
        if (recoType != null) {
            out.writeFieldBegin(RECO_TYPE_FIELD);
            out.writeString(recoType);
        }
        if (fileName != null) {
            out.writeFieldBegin(FILE_NAME_FIELD);
            out.writeString(fileName);
        }
        if (attachmentIsSet) {
            out.writeFieldBegin(ATTACHMENT_FIELD);
            out.writeBool(attachment);
        }
        if (applicationData != null) {
            out.writeFieldBegin(APPLICATION_DATA_FIELD);
            applicationData.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
