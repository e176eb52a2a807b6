/*
 * Turns an XML page of journal entries for an issue into a list. parseJournal requires a root
 * "page" element, reads each "row" with readEntry, and puts closing entries at the front.
 * readEntry numbers col children by position, and readCol maps value elements by that position. It
 * also handles the clsDate, clsDescrip and attachment elements whatever the column.
 */
package es.renretro.attendciudadano.repository.parser;

import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.JournalEntry;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser implementation for collection of journal entries of an issue in XML format
 */
public class JournalParser extends BaseParser {

    private static final String TAG = "IssueCollectionParser";

    /**
     * Unlike the other parsers, column 0 is stored and gives the entry id.
     */
    public static final int COL_COUNT_ID      = 0;
    public static final int COL_COUNT_DATE    = 1;
    public static final int COL_COUNT_TEXT    = 2;
    public static final int COL_COUNT_VISIBLE = 3;
    public static final int COL_COUNT_CREATOR = 4;

    /**
     * Any error returns an empty list and drops every entry already parsed.
     */
    public List<JournalEntry> parse( String dataXML ) {
        try {
            Log.v(TAG, "parse");
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(dataXML));
            parser.nextTag();
            return parseJournal(parser);
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing issue diary response for XML: " + dataXML, e);
            return new ArrayList<>();
        }
    }

    private List<JournalEntry> parseJournal( XmlPullParser parser ) throws IOException, XmlPullParserException {
        List<JournalEntry> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "page");
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Starts by looking for entry
            if (parser.getName().equals("row")) {
                JournalEntry entry = readEntry(parser);
                // Each closing entry goes to index 0, so with closing rows A then B the list
                // starts [B, A, ...]; all other entries keep their order.
                if ( entry.isClosing() ) { // El rtrabajo de cierre lo situo el primero
                    entries.add(0, entry);
                } else {
                    entries.add(entry);
                }
                Log.v(TAG, "Parsing row: " + entries.size());
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private JournalEntry readEntry(XmlPullParser parser ) throws IOException, XmlPullParserException {
        JournalEntry entry = new JournalEntry();
        // Every col increases the counter, so positions stay aligned even when a col holds only
        // clsDate, clsDescrip or attachment.
        int cols = 0;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "row");
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("col")) {
                readCol(parser, cols++, entry);
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    private void readCol( XmlPullParser parser, int count, JournalEntry entry) throws IOException, XmlPullParserException {
        String name;
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            Log.v(TAG, "readCol name: " + name);
            // value is mapped by column position, while clsDate and clsDescrip set the date and
            // text directly; whichever sets a field later in the row wins.
            if (name.equals("value")) {
                parser.next();
                String value = trimValue(parser);
                if ( count == COL_COUNT_ID ) {
                    entry.setId(value);
                } else if ( count == COL_COUNT_DATE ) {
                    Log.v(TAG, "Setting date " + value);
                    entry.setDate(value);
                } else if ( count == COL_COUNT_TEXT ) {
                    entry.setText(value);
                } else if ( count == COL_COUNT_VISIBLE) {
                    // Only the text "visible=1", in any letter case, counts as visible; anything
                    // else, including an empty value, gives false.
                    entry.setVisible("visible=1".equalsIgnoreCase(value));
                } else if ( count == COL_COUNT_CREATOR) {
                    entry.setCreator(value);
                }
                toEndTag(parser);
            } else if ( name.equals("clsDate")) {
                parser.next();
                String value = trimValue(parser);
                // Either closing element marks the entry as closing, and that moves it to the
                // front of the list in parseJournal.
                entry.setClosing(true);
                entry.setDate(value);
                toEndTag(parser);
            } else if ( name.equals("clsDescrip")) {
                parser.next();
                String value = trimValue(parser);
                entry.setClosing(true);
                entry.setText(value);
                toEndTag(parser);
            } else if ( name.equals("attachment")) {
                parser.next();
                String value = trimValue(parser);
                // Setting an attachment does not change the closing flag.
                entry.setImage(value);
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
    }
}
