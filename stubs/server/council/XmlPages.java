// Stand-in for the council's server, written for running the app here (not the real server).
package council;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import council.CouncilData.Issue;
import council.CouncilData.IssueType;
import council.CouncilData.JournalEntry;

/**
 * The XML answers. Every element sits on its own line.
 */
final class XmlPages {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private XmlPages() {
    }

    static String date(LocalDateTime date) {
        return date.format(DATE);
    }

    /** <parameters><elt key="K">V</elt>...</parameters>, leaving out empty values. */
    static String parameters(Map<String, String> values) {
        StringBuilder xml = new StringBuilder(PROLOG).append("<parameters>\n");
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            xml.append("  <elt key=\"").append(escape(e.getKey())).append("\">")
                    .append(escape(e.getValue())).append("</elt>\n");
        }
        return xml.append("</parameters>\n").toString();
    }

    /** ISSUE PAGE: 14 columns a row. */
    static String issuePage(List<Issue> issues, int totalPages, Map<String, IssueType> types) {
        StringBuilder xml = new StringBuilder(PROLOG)
                .append("<page totalPage=\"").append(totalPages).append("\">\n");
        for (Issue issue : issues) {
            IssueType type = types.get(issue.typeId());
            xml.append("  <row id=\"").append(issue.id()).append("\">\n");
            value(xml, String.valueOf(issue.id()));
            value(xml, unicode(issue.status()));
            value(xml, issue.source());
            value(xml, date(issue.date()));
            value(xml, String.valueOf(issue.id()));
            value(xml, unicode(issue.subject()));
            value(xml, unicode(issue.description()));
            value(xml, issue.ownerId());
            value(xml, issue.address());
            value(xml, "");
            value(xml, type == null ? "" : type.description());
            value(xml, issue.picture());
            value(xml, coordinate(issue.latitude()));
            value(xml, coordinate(issue.longitude()));
            xml.append("  </row>\n");
        }
        return xml.append("</page>\n").toString();
    }

    /** TYPES PAGE: 7 columns a row, none empty. */
    static String typesPage(Map<String, IssueType> types) {
        StringBuilder xml = new StringBuilder(PROLOG).append("<page>\n");
        for (IssueType type : types.values()) {
            boolean hasChildren = types.values().stream()
                    .anyMatch(t -> t.parentId().equals(type.id()));
            xml.append("  <row id=\"").append(escape(type.id())).append("\">\n");
            value(xml, type.id());
            value(xml, type.description());
            value(xml, type.selectable() ? "Sí" : "No");
            value(xml, String.valueOf(type.level()));
            value(xml, type.parentId());
            value(xml, hasChildren ? "S" : "N");
            value(xml, "none");
            xml.append("  </row>\n");
        }
        return xml.append("</page>\n").toString();
    }

    /** JOURNAL PAGE: 5 columns a row, none empty; closing entries use clsDate/clsDescrip. */
    static String journalPage(List<JournalEntry> entries) {
        StringBuilder xml = new StringBuilder(PROLOG).append("<page>\n");
        for (JournalEntry entry : entries) {
            xml.append("  <row>\n");
            value(xml, String.valueOf(entry.id()));
            String dateTag = entry.closing() ? "clsDate" : "value";
            String textTag = entry.closing() ? "clsDescrip" : "value";
            xml.append("    <col>\n      <").append(dateTag).append('>').append(date(entry.date()))
                    .append("</").append(dateTag).append(">\n    </col>\n");
            xml.append("    <col>\n      <").append(textTag).append('>')
                    .append(escape(entry.text())).append("</").append(textTag).append(">\n");
            if (!entry.attachment().isEmpty()) {
                xml.append("      <attachment>").append(escape(entry.attachment()))
                        .append("</attachment>\n");
            }
            xml.append("    </col>\n");
            value(xml, entry.visible() ? "visible=1" : "visible=0");
            value(xml, entry.creator());
            xml.append("  </row>\n");
        }
        return xml.append("</page>\n").toString();
    }

    private static void value(StringBuilder xml, String text) {
        xml.append("    <col>\n      <value>").append(escape(text))
                .append("</value>\n    </col>\n");
    }

    private static String coordinate(Double value) {
        return value == null ? "" : String.format(Locale.ROOT, "%.6f", value);
    }

    /** Non-ASCII chars as \\uXXXX (4 upper hex digits) and newline as \\n, as the app decodes. */
    static String unicode(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                out.append("\\n");
            } else if (c < 128) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04X", (int) c));
            }
        }
        return out.toString();
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default:
                    // Control chars other than tab/newline/CR are not allowed in XML 1.0.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
