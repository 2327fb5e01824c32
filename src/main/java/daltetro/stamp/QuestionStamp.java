/*
 * Stamp model with a fresh GUID and the question stamp name.
 */
package daltetro.stamp;

public class QuestionStamp extends DaltetroStampBase {
    public QuestionStamp() {
        super();
        setStampName("com.evernote.daltetro.question");
    }
}
