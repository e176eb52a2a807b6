/*
 * Collects the values of every elt under the root parameters element whose key contains TITLE, in
 * document order, and returns them as a String array. parse sets up the pull parser and hands the
 * root to parseOption, which walks the children the same way the settings parser does. Any error,
 * including a wrong root or an elt without a key, makes parse return null.
 */
package es.renretro.attendciudadano.repository.parser;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TitleOptionParser extends BaseParser {
    private static final String TAG = "TitleOptionParser";

    /**
     * Parser de las opciones de título. Devuelve null si hay error.
     */
    public String[] parse(final String input) {
        try {
            Log.d(TAG, "parse title options xml: " + input);
            XmlPullParser parser = Xml.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(input));
            parser.nextTag();
            return parseOption(parser);

        } catch (Throwable t) {
            Log.e(TAG, "Error while parsing issue collection response: " + input, t);
            // Callers must handle null here, while a response with no matching keys gives an empty
            // array rather than null.
            return null;
        }
    }

    /**
     * Valores de la respuesta de parámetros cuya clave contiene TITLE:
     * <elt key="TITLE">1</elt>
     * ...
     */
    private String[] parseOption(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<String> result = new ArrayList<String>();
        Log.v(TAG, "parseTitleOption");

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "parameters");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("elt")) {
                String key = parser.getAttributeValue(NAMESPACE, "key");
                // Next value
                parser.next();
                String value = trimValue(parser);
                Log.v(TAG, "parseTitleOption. key: " + key + " value: " + value);

                // This is a substring test, not equality: with keys APP_TITLE, LISTVIEW_LABEL and
                // TITLE, the values of APP_TITLE and TITLE are both added, in that order. A
                // missing key attribute leaves key null, so this call throws and parse returns
                // null.
                if (key.contains("TITLE")) {
                    result.add(value);
                }
                toEndTag(parser);

            } else {
                skip(parser);
            }
        }

        parser.next();
        Log.v(TAG, "end parseTitleOption");
        // new String[0] only supplies the element type; toArray allocates the result at the list's
        // size.
        return result.toArray(new String[0]);
    }
}
