/*
 * Stamp model with a fresh GUID and the exclaim stamp name.
 */
package daltetro.stamp;

public class ExclaimStamp extends DaltetroStampBase {
    public ExclaimStamp() {
        super();
        setStampName("com.evernote.daltetro.exclaim");
    }
}
