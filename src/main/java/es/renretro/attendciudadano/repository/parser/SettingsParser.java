/*
 * Turns an XML parameters response into a Settings object; the response is a root parameters
 * element holding elt children, each with a key attribute and a text value. parse builds a pull
 * parser over the string, moves it to the root tag and hands it to parseSettings. parseSettings
 * walks the root's children, matches each elt key against a fixed set of names and stores the
 * value through the matching setter, converting it to a boolean or an int where that setter needs
 * one. Any failure ends in a fresh Settings, so callers get a non-null object.
 */
package es.renretro.attendciudadano.repository.parser;

import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.Settings;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsParser extends BaseParser {
    private static final String TAG = "SettingsParser";

    /**
     * Parser de la respuesta de parámetros. Devuelve unos ajustes vacíos si hay error.
     */
    public Settings parse(final String input) {
        try {
            Log.d(TAG, "parse settings xml: " + input);
            XmlPullParser parser = Xml.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(input));
            // nextTag skips the prolog and whitespace so that the require check in parseSettings
            // sees the root start tag; a root with any other name throws, and the catch below
            // handles it.
            parser.nextTag();
            return parseSettings(parser);

        } catch (Throwable t) {
            Log.e(TAG, "Error while parsing issue collection response: " + input, t);
            return new Settings();
        }
    }

    /**
     * Valores de la respuesta de parámetros:
     * <elt key="REGISTER_USER">1</elt>
     * ...
     */
    private Settings parseSettings(XmlPullParser parser) throws IOException, XmlPullParserException {
        Settings settings = new Settings();
        Log.v(TAG, "parseSettings");

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "parameters");
        // The loop stops at the next END_TAG event it meets, so each child element must be fully
        // consumed inside the body; the continue passes over text events between children.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("elt")) {
                // key is null when the elt has no key attribute; a null key matches none of the
                // names below, so the element is only consumed.
                String key = parser.getAttributeValue(NAMESPACE, "key");
                // Next value
                parser.next();
                // The value is read after stepping once past the start tag, so it is the element's
                // text content as trimValue returns it.
                String value = trimValue(parser);
                Log.v(TAG, "parseSettings. key: " + key + " value: " + value);

                // COUNCIL_DESCRIPTION is tested outside the else-if chain below; no other name in
                // the chain equals it, so for that key the chain falls through without effect.
                if ("COUNCIL_DESCRIPTION".equals(key)) {
                    settings.setCouncilDescription(value);
                }
                if ("FACEBOOK_URL".equals(key)) {
                    settings.setFacebookUrl(value);
                } else if ("TWITTER_URL".equals(key)) {
                    settings.setTwitterUrl(value);
                } else if ("INSTAGRAM_URL".equals(key)) {
                    settings.setInstagramUrl(value);
                } else if ("YOUTUBE_URL".equals(key)) {
                    settings.setYoutubeUrl(value);
                } else if ("SHOW_SUBJECT".equals(key)) {
                    // Flag keys pass through toBooleanValue before storing, and that method
                    // decides how the text maps to true or false.
                    settings.setShowSubject(toBooleanValue(value));
                } else if ("SHOW_DESCRIPTION".equals(key)) {
                    settings.setShowDescription(toBooleanValue(value));
                } else if ("SHOW_DIARY_USERNAME".equals(key)) {
                    settings.setShowDiaryCreator(toBooleanValue(value));
                } else if ("MAPVIEW_MYTICKETS".equals(key)) {
                    settings.setMapViewMyTickets(toBooleanValue(value));
                } else if ("MAPVIEW_OTHERS".equals(key)) {
                    settings.setMapViewOthers(toBooleanValue(value));
                } else if ("MAPVIEW_COUNCIL".equals(key)) {
                    settings.setMapViewCouncil(toBooleanValue(value));
                } else if ("APP_TITLE".equals(key)) {
                    settings.setAppTitle(value);
                } else if ("LISTVIEW_LABEL".equals(key)) {
                    settings.setMyTicketsTitle(value);
                } else if ("MAPVIEW_LABEL".equals(key)) {
                    settings.setAllTicketsTitle(value);
                } else if ("REGISTER_USER".equals(key)) {
                    settings.setRegisterEnabled(toBooleanValue(value));
                } else if ("CONTACT_URL".equals(key)) {
                    settings.setContactUrl(value);
                } else if ("LEGAL_NOTICE_URL".equals(key)) {
                    settings.setLegalUrl(value);
                } else if ("WANT_NOTIFICATIONS".equals(key)) {
                    settings.setNotificationsEnabled(toBooleanValue(value));
                } else if ("URL_POLICY".equals(key)) {
                    settings.setPolicyUrl(value);
                } else if ("IMAGE_MAX_SIZE".equals(key)) {
                    // IMAGE_MAX_SIZE and TITLE must be decimal integers; text such as an empty
                    // string makes parseInt throw, which aborts the whole parse and yields default
                    // Settings.
                    settings.setImageSize(Integer.parseInt(value));
                } else if ("TITLE".equals(key)) {
                    settings.setTitle(Integer.parseInt(value));
                }
                // Runs for every elt, matched or not, so the parser moves off each element before
                // the loop looks for the next event.
                toEndTag(parser);

            } else {
                // Children with any other name go to skip and are not read.
                skip(parser);
            }
        }

        // Steps past the closing parameters tag once the loop ends.
        parser.next();
        Log.v(TAG, "end parseSettings");
        return settings;
    }
}
