/*
 * Turns an XML page of issues into an IssueCollection. parse sets up a pull parser on the string
 * and requires a root "page" element; parseCollection reads the totalPage attribute and passes
 * each "row" to readIssue. readIssue numbers the "col" children by position, and readCol stores
 * each column's value in the Issue field mapped to that position. A bad row is logged and skipped;
 * a failure outside the rows returns an empty collection.
 */
package es.renretro.attendciudadano.repository.parser;

import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.utils.NumberUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser implementation for collection of issues in XML format
 */
public class IssueCollectionParser extends BaseParser {

    private static final String TAG = "IssueCollectionParser";

    /**
     * Zero-based positions of col elements inside a row; columns 0, 4, 8 and 9 are read but not
     * stored.
     */
    public static final int COL_COUNT_STATUS       = 1;
    public static final int COL_COUNT_SOURCE       = 2;
    public static final int COL_COUNT_DATE         = 3;
    public static final int COL_COUNT_SUBJECT      = 5;
    public static final int COL_ADDITIONAL_DATA    = 6;
    public static final int COL_OWNER              = 7;
    public static final int COL_COUNT_TYPE         = 10;
    public static final int COL_COUNT_IMAGE        = 11;
    public static final int COL_COUNT_LATITUDE     = 12;
    public static final int COL_COUNT_LONGITUDE    = 13;

    public IssueCollection parse( String dataXML ) {
        try {
            Log.v(TAG, "parse XML: " + dataXML);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(dataXML));
            parser.nextTag();
            return parseCollection(parser);
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing issue collection response for XML: " + dataXML, e);
            return new IssueCollection();
        }
    }

    private IssueCollection parseCollection( XmlPullParser parser ) throws IOException, XmlPullParserException {
        IssueCollection entries = new IssueCollection();

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "page");
        try {
            // A missing attribute gives null, and Integer.parseInt(null) throws
            // NumberFormatException, so the page count falls back to 1.
            entries.setTotalPages(Integer.parseInt(parser.getAttributeValue(NAMESPACE, "totalPage")));
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "Cannot parse totalPage attribute. Setting 1 as total");
            entries.setTotalPages(1);
        }
        // Ends at the END_TAG that closes the root page element; text and other events between
        // rows are passed over.
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("row")) {
                Log.v(TAG, "Parsing row2");
                // A row that throws is logged and not added; parsing continues with the next
                // element, once the rest of the bad row is passed.
                int depth = parser.getDepth();
                try {
                    Issue entry = readIssue(parser);
                    entries.add(entry);
                    Log.v(TAG, "Row parsed: " + entry);
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage(), e);
                    // The depth was taken at the row's start tag, so the END_TAG at that same
                    // depth is the row's own close; the outer loop's next() then moves on to the
                    // next sibling.
                    while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
                        parser.next();
                    }
                }
            } else {
                Log.w(TAG, "**** SKIP PARSER");
                skip(parser);
            }
        }
        Log.i(TAG, "**** RETURNING COLLECTION WITH " + entries.size() + " elements");
        return entries;
    }

    private Issue readIssue( XmlPullParser parser ) throws IOException, XmlPullParserException {
        Issue entry = new Issue();
        // Every col increases the counter, even one without a value child, so later columns keep
        // their positions.
        int cols = 0;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "row");
        entry.setId(parser.getAttributeValue(NAMESPACE, "id"));
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("col")) {
                // cols++ passes the current position and then increments it, so the first col is
                // column 0.
                readCol(parser, cols++, entry);
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    private void readCol( XmlPullParser parser, int count, Issue issue ) throws IOException, XmlPullParserException {
        // Loops over the children of one col until its END_TAG.
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("value")) {
                parser.next();
                String value = parser.getText();
                // getText can return null, for example when the value element is empty, so setters
                // always get a non-null string; "  12 " becomes "12".
                value = value != null ? value.trim() : "";
                if ( count == COL_COUNT_STATUS ) {
                    issue.setStatus(value);
                } else if ( count == COL_COUNT_SOURCE ) {
                    issue.setSource(value);
                } else if ( count == COL_COUNT_DATE ) {
                    issue.setDate(value);
                } else if ( count == COL_COUNT_SUBJECT) {
                    issue.setSubject(value);
                } else if ( count == COL_ADDITIONAL_DATA) {
                    issue.setAdditionalData(value);
                } else if ( count == COL_OWNER) {
                    issue.setOwner(value);
                } else if ( count == COL_COUNT_TYPE ) {
                    issue.setType(value);
                } else if ( count == COL_COUNT_IMAGE ) {
                    issue.setImage(value);
                } else if ( count == COL_COUNT_LATITUDE ) {
                    // For example, a row whose thirteenth col (position 12) holds the latitude
                    // sets it here through NumberUtils.parseCoordinate.
                    issue.setLatitude(NumberUtils.parseCoordinate(value));
                } else if ( count == COL_COUNT_LONGITUDE ) {
                    issue.setLongitude(NumberUtils.parseCoordinate(value));
                }
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
    }
}
