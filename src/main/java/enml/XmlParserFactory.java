package enml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Makes the pull parsers that note content (ENML) is read with; one factory serves any number of
 * parsers.
 */
public class XmlParserFactory {

    private XmlPullParserFactory factory;

    public XmlPullParser newPullParser() throws XmlPullParserException {
        if (factory == null) {
            factory = XmlPullParserFactory.newInstance();
        }
        return factory.newPullParser();
    }
}
