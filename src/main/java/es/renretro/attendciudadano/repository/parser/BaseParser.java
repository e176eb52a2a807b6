package es.renretro.attendciudadano.repository.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the pull parsers of the server's XML answers.
 */
public class BaseParser {

    protected static final String NAMESPACE = null;

    /**
     * Skips the element at the current start tag with everything inside it, ending on its end tag.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("skip must start on a start tag");
        }
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }

    /**
     * The trimmed text at the current event, or "" when the element has no text.
     */
    protected String trimValue(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.TEXT ? parser.getText().trim() : "";
    }

    /**
     * Moves from an element's text onto its end tag. An empty element is already there.
     */
    protected void toEndTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.next();
        }
    }

    /**
     * The server's flags: "1", "S", "Y" or "true" (any case) are true, anything else false.
     */
    protected boolean toBooleanValue(String value) {
        return "1".equals(value) || "S".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value)
                || "true".equalsIgnoreCase(value);
    }
}
