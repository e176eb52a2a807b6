/*
 * Turns an XML page of issue types into an IssueTypes list. parseCollection requires a root "page"
 * element and reads each "row" with readType, which takes the id from the row attribute and
 * numbers the col children by position. readCol stores values by that position. Unlike the issue
 * collection parser, an error in any row stops the whole parse, and parse then returns an empty
 * IssueTypes.
 */
package es.renretro.attendciudadano.repository.parser;

import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.IssueType;
import es.renretro.attendciudadano.model.IssueTypes;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser implementation for collection of issue types in XML format
 */
public class IssueTypesParser extends BaseParser {

    /**
     * The tag string is the same one the issue collection parser uses, so log lines from both
     * parsers share it.
     */
    private static final String TAG = "IssueCollectionParser";

    /**
     * Zero-based col positions; column 0 is not stored, since the id comes from the row's id
     * attribute.
     */
    public static final int COL_COUNT_DESCRIPTION  = 1;
    public static final int COL_COUNT_SELECT       = 2;
    public static final int COL_COUNT_LEVEL        = 3;
    public static final int COL_COUNT_PARENT_ID    = 4;
    public static final int COL_COUNT_HAS_CHILD    = 5;
    public static final int COL_COUNT_ICON         = 6;

    public IssueTypes parse( String dataXML ) {
        try {
            Log.v(TAG, "parse");
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(dataXML));
            parser.nextTag();
            return parseCollection(parser);
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing issue collection response: " + dataXML, e);
            return new IssueTypes();
        }
    }

    private IssueTypes parseCollection( XmlPullParser parser ) throws IOException, XmlPullParserException {
        IssueTypes entries = new IssueTypes();

        // A root element other than page makes require throw, and parse returns an empty
        // IssueTypes.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "page");
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            // Starts by looking for entry
            if (name.equals("row")) {
                IssueType type = readType(parser);
                entries.add(type);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private IssueType readType( XmlPullParser parser ) throws IOException, XmlPullParserException {
        IssueType type = new IssueType();
        int cols = 0;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "row");
        // A row without an id attribute gets a null id.
        type.setId(parser.getAttributeValue(NAMESPACE, "id"));
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("col")) {
                // cols++ passes the current position and then increments it, so the first col is
                // position 0 and columns without a value still count.
                readCol(parser, cols++, type);
            } else {
                skip(parser);
            }
        }
        return type;
    }

    private void readCol( XmlPullParser parser, int count, IssueType type ) throws IOException, XmlPullParserException {
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("value")) {
                parser.next();
                // The value is taken through trimValue from the base parser, right after next()
                // has moved onto the value element's content.
                String value = trimValue(parser);
                if ( count == COL_COUNT_DESCRIPTION ) {
                    type.setDescription(value);
                } else if ( count == COL_COUNT_SELECT ) {
                    type.setSelect(value);
                } else if ( count == COL_COUNT_LEVEL ) {
                    type.setLevel(value);
                } else if ( count == COL_COUNT_PARENT_ID) {
                    type.setParentId(value);
                } else if ( count == COL_COUNT_HAS_CHILD) {
                    type.setHasChild(value);
                } else if ( count == COL_COUNT_ICON ) {
                    type.setIcon(value);
                }
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
    }
}
