// Stand-in for the council's server, written for running the app here (not the real server).
package council;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All the server's state, in memory, and the seed it starts from. Not thread-safe by itself:
 * CouncilServer guards every access with its own lock.
 */
final class CouncilData {

    static final class User {
        final String id, userName, email, name;
        String password, language;
        boolean notifications;
        int title; // index into the title options

        User(String id, String userName, String password, String email, String name,
                String language, boolean notifications, int title) {
            this.id = id;
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.name = name;
            this.language = language;
            this.notifications = notifications;
            this.title = title;
        }
    }

    record IssueType(String id, String description, boolean selectable, String parentId) {
        int level() {
            return "0".equals(parentId) ? 0 : 1; // parentId "0" = top level
        }
    }

    /** Source "06" citizen, "01" council; ownerId/picture "" when none; no coordinates: null. */
    record Issue(int id, String status, String source, LocalDateTime date, String subject,
            String description, String ownerId, String address, String typeId, String picture,
            Double latitude, Double longitude) {
    }

    /** attachment "" when none. */
    record JournalEntry(int id, LocalDateTime date, String text, boolean visible, String creator,
            boolean closing, String attachment) {
    }

    /** Seed ids the tests can rely on. */
    static final int ANA_NEWEST_ISSUE = 519;

    final Map<String, User> users = new LinkedHashMap<>();             // by id
    final Map<String, String> sessions = new LinkedHashMap<>();        // JSESSIONID -> user id
    final Map<String, IssueType> types = new LinkedHashMap<>();        // by id, tree order
    final Map<Integer, Issue> issues = new LinkedHashMap<>();          // by id
    final Map<Integer, List<JournalEntry>> journal = new LinkedHashMap<>(); // by issue id
    final Map<String, byte[]> pictures = new LinkedHashMap<>();        // by file name
    final Map<String, String> parameters = new LinkedHashMap<>();      // key -> value, "" = unset
    final List<String> titles = new ArrayList<>();
    int nextIssueId;
    int nextJournalId;
    int nextUserId;

    /** Replaces everything with the seed state, dated relative to now. */
    void seed() {
        users.clear();
        sessions.clear();
        types.clear();
        issues.clear();
        journal.clear();
        pictures.clear();
        parameters.clear();
        titles.clear();

        titles.add("Sr.");
        titles.add("Sra.");
        titles.add("Srta.");

        // The only two seed accounts are ana (1001) and joan (1002), with their passwords kept as
        // plain text; accounts created by registration take ids from 1003 upward through
        // nextUserId.
        addUser(new User("1001", "ana", "ana123", "ana@example.org", "Ana", "es", true, 0));
        addUser(new User("1002", "joan", "joan123", "joan@example.org", "Joan", "ca", false, 1));
        nextUserId = 1003;

        addType(new IssueType("10", "Vía pública", false, "0"));
        addType(new IssueType("11", "Bache", true, "10"));
        addType(new IssueType("12", "Farola", true, "10"));
        addType(new IssueType("20", "Limpieza", true, "0"));
        addType(new IssueType("21", "Contenedor", true, "20"));

        String[] params = {
            "COUNCIL_DESCRIPTION", "Ajuntament de prova: atenció ciutadana en línia.",
            "FACEBOOK_URL", "https://example.org/facebook",
            "TWITTER_URL", "https://example.org/twitter",
            "INSTAGRAM_URL", "https://example.org/instagram",
            "YOUTUBE_URL", "https://example.org/youtube",
            "SHOW_SUBJECT", "1",
            "SHOW_DESCRIPTION", "1",
            "SHOW_DIARY_USERNAME", "1",
            "MAPVIEW_MYTICKETS", "1",
            "MAPVIEW_OTHERS", "1",
            "MAPVIEW_COUNCIL", "1",
            "APP_TITLE", "Ajuntament",
            "LISTVIEW_LABEL", "",
            "MAPVIEW_LABEL", "",
            "REGISTER_USER", "1",
            "CONTACT_URL", "https://example.org/contact",
            "LEGAL_NOTICE_URL", "https://example.org/legal",
            "WANT_NOTIFICATIONS", "1",
            "URL_POLICY", "https://example.org/privacy",
            "IMAGE_MAX_SIZE", "800",
            "TITLE", "0",
        };
        for (int i = 0; i < params.length; i += 2) {
            parameters.put(params[i], params[i + 1]);
        }

        // Seed pictures are built in memory as solid-colour PNGs of fixed sizes rather than read
        // from files; their names are the keys that issues and journal entries refer to.
        pictures.put("issue_519.png", Pictures.solidPng(640, 480, 0xD03030));
        pictures.put("issue_502.png", Pictures.solidPng(480, 640, 0x30A040));
        pictures.put("journal_519_2.png", Pictures.solidPng(320, 240, 0x3050D0));

        // Seed dates are relative to the current time, truncated to the minute, so each seed or
        // reset gives new absolute dates but the same spacing. For ana's newest issue, i is 12, so
        // the date is now minus 2*(13-12)-1 = 1 day, then minus 12 hours.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        String[] statuses = {"Pendiente", "En curso", "Cerrada"};

        // The council's issues (501-503) and joan's (504-506), older than ana's:
        // id, status, days ago, subject, description, address, type, picture.
        String[][] others = {
            {"501", "Cerrada", "40", "Poda de árboles en el paseo", "Poda de los plátanos.",
                "Passeig de la Devesa", "20", ""},
            {"502", "En curso", "35", "Obras en la calle Mayor", "Corte de tráfico\nde 8 a 15 h.",
                "Carrer Major 1", "11", "issue_502.png"},
            {"503", "Pendiente", "30", "Limpieza de la plaça del Vi", "Limpieza el lunes.",
                "Plaça del Vi", "20", ""},
            {"504", "Pendiente", "29", "Contenidor ple al carrer Nou", "Fa dies que no el buiden.",
                "Carrer Nou 12", "21", ""},
            {"505", "En curso", "20", "Sot a la vorera", "Perill per als vianants.",
                "Carrer de la Barca 4", "11", ""},
            {"506", "Cerrada", "12", "Fanal apagat", "No s'encén des de dijous.",
                "Plaça Catalunya 2", "12", ""},
        };
        for (int i = 0; i < others.length; i++) {
            String[] o = others[i];
            boolean council = i < 3;
            issue(Integer.parseInt(o[0]), o[1], council ? "01" : "06",
                    now.minusDays(Integer.parseInt(o[2])), o[3], o[4], council ? "" : "1002", o[5],
                    o[6], o[7], i);
        }

        // Ana's 13 issues (507-519), one every two days, 519 the newest and closed.
        String[][] anas = {
            {"Bache en la calle Mayor", "11"},
            {"Farola fundida en la plaça", "12"},
            {"Contenedor lleno", "21"},
            {"Acera levantada en Sant Narcís", "11"},
            {"Papelera rota", "20"},
            {"Farola parpadeando", "12"},
            {"Hojas en la calzada", "20"},
            {"Bache junto al colegio", "11"},
            {"Contenedor quemado", "21"},
            {"Pintada en la fachada", "20"},
            {"Farola caída tras el viento", "12"},
            {"Socavón en la avenida", "11"},
            {"Farola fundida en la plaça Independència", "12"},
        };
        for (int i = 0; i < anas.length; i++) {
            int id = 507 + i;
            String status = id == ANA_NEWEST_ISSUE ? "Cerrada" : statuses[i % 3];
            String picture = id == ANA_NEWEST_ISSUE ? "issue_519.png" : "";
            issue(id, status, "06", now.minusDays(2L * (anas.length - i) - 1).minusHours(i),
                    anas[i][0], "Aviso número " + (i + 1) + ".\nGràcies.", "1001",
                    "Carrer de prova " + (i + 1), anas[i][1], picture, 6 + i);
        }
        nextIssueId = 520;

        // Journal of ana's newest issue: two visible (one with a picture), one hidden, one closing.
        LocalDateTime base = issues.get(ANA_NEWEST_ISSUE).date();
        List<JournalEntry> entries = new ArrayList<>();
        entries.add(new JournalEntry(1, base.plusHours(2), "Hemos recibido su aviso. Gràcies!",
                true, "Atenció ciutadana", false, ""));
        entries.add(new JournalEntry(2, base.plusHours(5), "La brigada ha revisado la farola.",
                true, "Brigada municipal", false, "journal_519_2.png"));
        entries.add(new JournalEntry(3, base.plusHours(6), "Nota interna: pedir la pieza.",
                false, "Brigada municipal", false, ""));
        entries.add(new JournalEntry(4, base.plusHours(20), "Farola reparada. Incidencia cerrada.",
                true, "Atenció ciutadana", true, ""));
        journal.put(ANA_NEWEST_ISSUE, entries);
        nextJournalId = 5;
    }

    private void addUser(User user) {
        users.put(user.id, user);
    }

    private void addType(IssueType type) {
        types.put(type.id, type);
    }

    /** Adds a seed issue; spread picks its place in a small grid around 41.98, 2.82. */
    private void issue(int id, String status, String source, LocalDateTime date, String subject,
            String description, String owner, String address, String typeId, String picture,
            int spread) {
        // Worked example: spread 6 gives latitude 41.975 + 1*0.0025 = 41.9775 and longitude 2.812
        // + 2*0.004 + 1*0.001 = 2.821. Every seed issue gets coordinates, so all of them appear on
        // the map page.
        double latitude = 41.975 + (spread % 5) * 0.0025;
        double longitude = 2.812 + (spread % 4) * 0.004 + (spread / 5) * 0.001;
        issues.put(id, new Issue(id, status, source, date, subject, description, owner, address,
                typeId, picture, latitude, longitude));
    }

    User userByName(String userName) {
        for (User user : users.values()) {
            if (user.userName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }
}
