package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * A support ticket the app files: subject, description, tags and the device it came from.
 */
public class SupportTicket implements TBase<SupportTicket> {

    private static final TField SUBJECT_FIELD = new TField("subject", TType.STRING, (short) 1);
    private static final TField ISSUE_DESCRIPTION_FIELD = new TField("issueDescription", TType.STRING, (short) 2);
    private static final TField TAGS_FIELD = new TField("tags", TType.LIST, (short) 3);
    private static final TField APPLICATION_VERSION_FIELD = new TField("applicationVersion", TType.STRING, (short) 4);
    private static final TField OS_INFO_FIELD = new TField("osInfo", TType.STRING, (short) 5);
    private static final TField DEVICE_INFO_FIELD = new TField("deviceInfo", TType.STRING, (short) 6);
    private static final TField CARRIER_INFO_FIELD = new TField("carrierInfo", TType.STRING, (short) 7);
    private static final TField LOG_FILE_FIELD = new TField("logFile", TType.STRUCT, (short) 8);

    private String subject;
    private String issueDescription;
    private List<String> tags;
    private String applicationVersion;
    private String osInfo;
    private String deviceInfo;
    private String carrierInfo;
    private edam.Data logFile;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public void addToTags(String element) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(element);
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setCarrierInfo(String carrierInfo) {
        this.carrierInfo = carrierInfo;
    }

    /** The zipped logs sent with the ticket. */
    public void setLogFile(edam.Data logFile) {
        this.logFile = logFile;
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
                        subject = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        issueDescription = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        tags = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        applicationVersion = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        osInfo = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        deviceInfo = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        carrierInfo = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRUCT) {
                        logFile = new edam.Data();
                        logFile.read(in);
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
        if (subject != null) {
            out.writeFieldBegin(SUBJECT_FIELD);
            out.writeString(subject);
        }
        if (issueDescription != null) {
            out.writeFieldBegin(ISSUE_DESCRIPTION_FIELD);
            out.writeString(issueDescription);
        }
        if (tags != null) {
            out.writeFieldBegin(TAGS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(tags.size());
            for (String e0 : tags) {
                out.writeString(e0);
            }
        }
        if (applicationVersion != null) {
            out.writeFieldBegin(APPLICATION_VERSION_FIELD);
            out.writeString(applicationVersion);
        }
        if (osInfo != null) {
            out.writeFieldBegin(OS_INFO_FIELD);
            out.writeString(osInfo);
        }
        if (deviceInfo != null) {
            out.writeFieldBegin(DEVICE_INFO_FIELD);
            out.writeString(deviceInfo);
        }
        if (carrierInfo != null) {
            out.writeFieldBegin(CARRIER_INFO_FIELD);
            out.writeString(carrierInfo);
        }
        if (logFile != null) {
            out.writeFieldBegin(LOG_FILE_FIELD);
            logFile.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
