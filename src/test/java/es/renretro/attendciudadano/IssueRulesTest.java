/*
 * Checks the XML parsers and the Issue model without the server: rows are built as XML text and
 * fed to IssueCollectionParser and JournalParser, and an IssueCollection is written to and read
 * back from a Parcel. row() puts each plain string in its own col and value, while a string
 * starting with "<" goes into the col as it is, so tests can supply empty values or other tags.
 * issue() lays out 14 columns in the positions the parser reads.
 */
package es.renretro.attendciudadano;

import android.os.Parcel;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.repository.parser.IssueCollectionParser;
import es.renretro.attendciudadano.repository.parser.JournalParser;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IssueRulesTest {

    private static String row(String id, String... cols) {
        StringBuilder xml = new StringBuilder("<row id=\"" + id + "\">\n");
        for (String col : cols) {
            xml.append(col.startsWith("<") ? "<col>" + col + "</col>\n" : "<col>\n<value>" + col + "</value>\n</col>\n");
        }
        return xml.append("</row>\n").toString();
    }

    /**
     * Columns as the assertions read them: id, status, source and date at 0 to 3, the id again at
     * 4, subject at 5, description at 6, owner at 7, an empty value at 9, type at 10, image at 11,
     * latitude and longitude at 12 and 13; an empty latitude also blanks the longitude.
     */
    private static String issue(String id, String subject, String lat) {
        return row(id, id, "En curso", "06", "01/02/2024 10:30", id, subject, "Sin luz\\ndesde ayer",
                "1001", "Carrer Major 1", "<value/>", "Farola", "issue_" + id + ".png", lat, lat.isEmpty() ? "" : "2.823");
    }

    @Test
    public void issueParserMapsColumnsDefaultsPagesAndSkipsBadRows() {
        // Row 521 contains &nbsp;, which XML does not define, so that row can't be read; the
        // parser is expected to drop it and still read 522, giving 3 issues and, with no paging
        // data, 1 total page.
        IssueCollection page = new IssueCollectionParser().parse("<page>\n"
                + issue("519", "Farola fundida en la pla\\u00E7a", "41.982500")
                + issue("520", "Ruta C:\\users\\temp caf\\u00E9\\", "41.9")
                + issue("521", "Sin&nbsp;luz", "41.9")
                + issue("522", "Bache", "") + "</page>");
        assertEquals(1, page.getTotalPages());
        assertEquals(3, page.size());
        Issue first = page.get(0);
        assertEquals("519", first.getId());
        assertEquals("En curso", first.getStatus());
        assertEquals("06", first.getSource());
        assertEquals("01/02/2024 10:30", first.getDate());
        assertEquals("Farola fundida en la plaça", first.getSubject());
        assertEquals("Sin luz\ndesde ayer", first.getAdditionalData());
        assertEquals("1001", first.getOwner());
        assertEquals("Farola", first.getType());
        assertEquals("issue_519.png", first.getImage());
        // "41.982500" reads as 41.9825, and issue 522, with empty coordinate columns, has none.
        assertEquals(41.9825, first.getLatitude(), 0);
        assertEquals(2.823, first.getLongitude(), 0);
        assertEquals("Ruta C:\\users\\temp café\\", page.get(1).getSubject());
        assertEquals("522", page.get(2).getId());
        assertFalse(page.get(2).hasCoordinates());
    }

    @Test
    public void journalParserPutsClosingEntriesFirstAndReadsVisibility() {
        // Journal rows are id, date, text, visibility and creator; closing entries carry their
        // date and text in clsDate and clsDescrip tags.
        List<JournalEntry> journal = new JournalParser().parse("<page>\n"
                + row("", "1", "<clsDate>01/02/2024 10:00</clsDate>", "<clsDescrip>Cerrada</clsDescrip>", "visible=1", "Ana")
                + row("", "2", "<value/>", "Revisada", "visible=0", "Joan")
                + row("", "3", "03/02/2024 10:00", "<value>Foto</value><attachment>j.png</attachment>", "VISIBLE=1", "Ana")
                + row("", "4", "<clsDate>04/02/2024 10:00</clsDate>", "<clsDescrip>Reabierta y cerrada</clsDescrip>", "1", "Ana")
                + "</page>");
        // Closing entries 4 and 1 come first, 4 ahead of 1, then 2 and 3 in document order.
        assertEquals(Arrays.asList("4", "1", "2", "3"), Arrays.asList(journal.get(0).getId(),
                journal.get(1).getId(), journal.get(2).getId(), journal.get(3).getId()));
        assertTrue(journal.get(0).isClosing());
        assertEquals("04/02/2024 10:00", journal.get(0).getDate());
        assertEquals("Reabierta y cerrada", journal.get(0).getText());
        // Visibility is true for "visible=1" in any case and false for "visible=0" and for a bare
        // "1", as entry 4 shows.
        assertFalse(journal.get(0).isVisible());
        assertTrue(journal.get(1).isVisible());
        assertFalse(journal.get(2).isClosing());
        assertFalse(journal.get(2).isVisible());
        assertEquals("Joan", journal.get(2).getCreator());
        // An empty date value reads as an empty string; an attachment tag next to the value sets
        // the image while the value stays the text.
        assertEquals("", journal.get(2).getDate());
        assertTrue(journal.get(3).isVisible());
        assertEquals("j.png", journal.get(3).getImage());
        assertEquals("Foto", journal.get(3).getText());
    }

    @Test
    public void issueDecodesSubjectAndSurvivesParcel() {
        // setSubject decodes escapes itself, so the decoded subject is what must survive the
        // Parcel.
        Issue located = new Issue();
        located.setSubject("Caf\\u00E9 \\u20AC\\nsegunda l\\u00EDnea");
        assertEquals("Café €\nsegunda línea", located.getSubject());
        located.setLatitude(41.9825);
        located.setLongitude(-2.5);
        located.setImage("issue_1.png");
        JournalEntry closing = new JournalEntry("Cerrada");
        closing.setCreator("Ana");
        closing.setImage("j.png");
        closing.setClosing(true);
        located.setJournal(Arrays.asList(closing));
        Issue plain = new Issue();
        plain.setSubject("Sin coordenadas");
        IssueCollection collection = new IssueCollection(Arrays.asList(located, plain));
        collection.setTotalPages(3);

        // The parcel is rewound before reading; the copy must keep total pages, coordinates
        // including a negative longitude, the image and the journal's creator, image and closing
        // flag, and an issue without coordinates must read back a null latitude.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(collection, 0);
        parcel.setDataPosition(0);
        IssueCollection copy = parcel.readParcelable(IssueCollection.class.getClassLoader());
        parcel.recycle();
        assertEquals(3, copy.getTotalPages());
        assertEquals("Café €\nsegunda línea", copy.get(0).getSubject());
        assertEquals(41.9825, copy.get(0).getLatitude(), 0);
        assertEquals(-2.5, copy.get(0).getLongitude(), 0);
        assertEquals("issue_1.png", copy.get(0).getImage());
        JournalEntry entry = copy.get(0).getJournal().get(0);
        assertEquals("Ana", entry.getCreator());
        assertEquals("j.png", entry.getImage());
        assertTrue(entry.isClosing());
        assertEquals("Sin coordenadas", copy.get(1).getSubject());
        assertNull(copy.get(1).getLatitude());
        assertFalse(copy.get(1).hasCoordinates());
    }
}
