package daltetro.stamp;

public class PerfectStamp extends DaltetroStampBase {
    public PerfectStamp() {
        // Only the stamp name differs from the other DaltetroStampBase subclasses.
        super();
        setStampName("com.evernote.daltetro.perfect");
    }
}
