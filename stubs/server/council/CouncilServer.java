// Stand-in for the council's server, written for running the app here (not the real server).
package council;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import council.CouncilData.Issue;
import council.CouncilData.IssueType;
import council.CouncilData.JournalEntry;
import council.CouncilData.User;

/**
 * The council's server actions, on 127.0.0.1, with all state in memory.
 * Run alone with main, or in-process from tests with start/stop/reset and the accessors.
 */
public final class CouncilServer {

    public static final int DEFAULT_PORT = 8765;
    static final int PAGE_SIZE = 10;
    static final String SESSION_EXPIRED = "Session expired";

    private static final Set<String> PUBLIC_PATHS = Set.of("/MobileLogon.action",
            "/Logout.action", "/crud/Register.action", "/crud/SendCredentials.action",
            "/MobileTitle.action", "/MobileParameters.action");
    private static final Set<String> SESSION_ROUTES = Set.of(
            "POST /crud/MobileOptions.action", "GET /crud/MobileIssues.action",
            "GET /crud/MobileMapIssues.action", "GET /crud/MobileIssueTypes.action",
            "GET /crud/MobileJournal.action", "POST /crud/MobileJournal.action",
            "POST /crud/MobileIssue.action", "GET /MobileImage.action");
    /**
     * Repeated start calls for the same port in one JVM return the same instance. A server started
     * with port 0 is keyed by the port it actually bound, so a later start(0) always creates a new
     * server.
     */
    private static final Map<Integer, CouncilServer> RUNNING = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    private final CouncilData data = new CouncilData();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    /** A response: status, content type and body. */
    private record Answer(int status, String contentType, byte[] body) {
        static Answer text(String text) {
            return new Answer(200, "text/plain; charset=UTF-8", utf8(text));
        }

        static Answer xml(String xml) {
            return new Answer(200, "text/xml; charset=UTF-8", utf8(xml));
        }

        static Answer error(String message) {
            String html = "<html><head><title>error.jsp</title></head><body><p class=\"error\">"
                    + XmlPages.escape(message) + "</p></body></html>";
            return new Answer(200, "text/html; charset=UTF-8", utf8(html));
        }

        static Answer status(int status, String text) {
            return new Answer(status, "text/plain; charset=UTF-8", utf8(text));
        }
    }

    /** What a handler sees of a request. */
    private record Request(Map<String, String> query, Map<String, String> form,
            Map<String, HttpBodies.Part> parts, User user) {
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Council stand-in server ready on http://127.0.0.1:" + port);
    }

    /** Starts a server on the port, or returns the one this JVM already runs there. */
    public static synchronized CouncilServer start(int port) {
        CouncilServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        CouncilServer server = new CouncilServer(port);
        RUNNING.put(server.port(), server);
        return server;
    }

    private CouncilServer(int port) {
        System.setProperty("java.awt.headless", "true");
        data.seed();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on 127.0.0.1:" + port, e);
        }
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "council-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (CouncilServer.class) {
            RUNNING.remove(port(), this);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** Back to the seed state; also clears the request counts. */
    public synchronized void reset() {
        data.seed();
        requestCounts.clear();
    }

    /** Sets a council parameter; an empty (or null) value unsets it. */
    public synchronized void setParameter(String key, String value) {
        data.parameters.put(key, value == null ? "" : value);
    }

    /** Drops every session, as when the server times them out. */
    public synchronized void expireSessions() {
        data.sessions.clear();
    }

    public synchronized boolean userExists(String userName) {
        return data.userByName(userName) != null;
    }

    public synchronized String userLanguage(String userName) {
        return user(userName).language;
    }

    public synchronized boolean userNotifications(String userName) {
        return user(userName).notifications;
    }

    public synchronized int userTitle(String userName) {
        return user(userName).title;
    }

    public synchronized String userPassword(String userName) {
        return user(userName).password;
    }

    public synchronized int issueCount() {
        return data.issues.size();
    }

    /** How many requests hit the path (without query string) since start or the last reset. */
    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    private User user(String userName) {
        User user = data.userByName(userName);
        if (user == null) {
            throw new IllegalArgumentException("No user " + userName);
        }
        return user;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            // One lock covers both the counting and the dispatch, so handlers run one at a time
            // over the shared CouncilData even though the pool has eight threads.
            synchronized (this) {
                requestCounts.merge(path, 1, Integer::sum);
                answer = dispatch(exchange, method + " " + path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Answer.status(500, "Internal error: " + e);
        }
        System.out.println(method + " " + path + " " + answer.status());
        exchange.getResponseHeaders().set("Content-Type", answer.contentType());
        exchange.sendResponseHeaders(answer.status(), answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private Answer dispatch(HttpExchange exchange, String route, byte[] body) {
        Map<String, String> query = HttpBodies.parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = Map.of();
        Map<String, HttpBodies.Part> parts = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = HttpBodies.headerParam(contentType, "boundary");
            parts = boundary == null ? null : HttpBodies.parseMultipart(body, boundary);
            if (parts == null) {
                return Answer.status(400, "Malformed multipart body");
            }
        } else if (route.startsWith("POST ")) {
            form = HttpBodies.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String sessionId = HttpBodies.headerParam(
                exchange.getRequestHeaders().getFirst("Cookie"), "JSESSIONID");
        String userId = sessionId == null ? null : data.sessions.get(sessionId);
        User user = userId == null ? null : data.users.get(userId);
        Request request = new Request(query, form, parts, user);
        // When the cookie carries no live session, a route that needs one answers with the error
        // page holding "Session expired" and status 200, not with an HTTP error status.
        if (SESSION_ROUTES.contains(route) && user == null) {
            return Answer.error(SESSION_EXPIRED);
        }
        return switch (route) {
            case "POST /MobileLogon.action" -> login(exchange, request);
            case "POST /Logout.action" -> {
                if (sessionId != null) {
                    data.sessions.remove(sessionId);
                }
                yield Answer.text("OK");
            }
            case "POST /crud/Register.action" -> register(request);
            case "POST /crud/SendCredentials.action" -> sendCredentials(request);
            case "GET /MobileTitle.action" -> titles();
            case "GET /MobileParameters.action" -> parameters(request);
            case "POST /crud/MobileOptions.action" -> options(request);
            case "GET /crud/MobileIssues.action" -> myIssues(request);
            case "GET /crud/MobileMapIssues.action" -> mapIssues();
            case "GET /crud/MobileIssueTypes.action" -> Answer.xml(XmlPages.typesPage(data.types));
            case "GET /crud/MobileJournal.action" -> journal(request);
            case "POST /crud/MobileJournal.action" -> addJournal(request);
            case "POST /crud/MobileIssue.action" -> createIssue(request);
            case "GET /MobileImage.action" -> image(request);
            default -> {
                String path = route.substring(route.indexOf(' ') + 1);
                boolean known = PUBLIC_PATHS.contains(path)
                        || SESSION_ROUTES.stream().anyMatch(r -> r.endsWith(" " + path));
                yield known ? Answer.status(405, "Method not allowed")
                        : Answer.status(404, "Not found");
            }
        };
    }

    // ---- actions without session ----

    private Answer login(HttpExchange exchange, Request request) {
        User user = data.userByName(request.form().getOrDefault("userName", ""));
        if (user == null || !user.password.equals(request.form().get("password"))) {
            return Answer.error("Usuario o contraseña incorrectos");
        }
        String sessionId = newToken(32);
        data.sessions.put(sessionId, user.id);
        // The session id is a new 32-character token from the fixed alphabet. Sessions end only
        // through logout, expireSessions or reset; nothing times them out here.
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        return Answer.text("OK:" + user.id);
    }

    private Answer register(Request request) {
        Map<String, String> form = request.form();
        if (!form.containsKey("_sendMobile")) {
            return Answer.error("Acción desconocida");
        }
        String name = form.getOrDefault("entity.firstname", "").trim();
        String email = form.getOrDefault("entity.email", "").trim();
        String language = form.getOrDefault("language", "");
        if (name.isEmpty()) {
            return Answer.error("El nombre es obligatorio");
        }
        if (!email.contains("@")) {
            return Answer.error("El correo electrónico no es válido");
        }
        if (data.userByEmail(email) != null || data.userByName(email) != null) {
            return Answer.error("Ya existe un usuario con este correo electrónico");
        }
        if (!language.matches("ca|es|en")) {
            language = "es";
        }
        String id = String.valueOf(data.nextUserId++);
        // A registered user's login name is the email address. The user gets a random 8-character
        // password, notifications on and title index 0.
        User user = new User(id, email, newToken(8), email, name, language, true, 0);
        data.users.put(id, user);
        mail(user);
        return Answer.text("OK");
    }

    private Answer sendCredentials(Request request) {
        if (!request.form().containsKey("_sendCredentialsMobile")) {
            return Answer.error("Acción desconocida");
        }
        User user = data.userByEmail(request.form().getOrDefault("entity.email", "").trim());
        if (user == null) {
            return Answer.error("No hay ningún usuario con este correo electrónico");
        }
        mail(user);
        return Answer.text("OK");
    }

    /**
     * In this stub no mail is sent: the address, user name and password are only printed to
     * standard output.
     */
    private static void mail(User user) {
        System.out.println("MAIL to " + user.email + ": user " + user.userName + ", password "
                + user.password);
    }

    private Answer titles() {
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < data.titles.size(); i++) {
            values.put("TITLE_" + i, data.titles.get(i));
        }
        return Answer.xml(XmlPages.parameters(values));
    }

    private Answer parameters(Request request) {
        Map<String, String> values = new LinkedHashMap<>(data.parameters);
        if (request.user() != null) {
            values.put("WANT_NOTIFICATIONS", request.user().notifications ? "1" : "0");
            values.put("TITLE", String.valueOf(request.user().title));
        }
        return Answer.xml(XmlPages.parameters(values));
    }

    // ---- actions that need a session ----

    private Answer options(Request request) {
        Map<String, String> form = request.form();
        User user = request.user();
        List<String> actions = Stream.of("_changeLanguage", "_changeNotifications",
                "_changePassword", "_changeTitle").filter(form::containsKey).toList();
        if (actions.size() != 1) {
            return Answer.error("Se esperaba una sola opción a cambiar");
        }
        String error = switch (actions.get(0)) {
            case "_changeLanguage" -> {
                String language = form.getOrDefault("newLanguage", "");
                if (!language.matches("ca|es|en")) {
                    yield "Idioma no válido: " + language;
                }
                user.language = language;
                yield null;
            }
            case "_changeNotifications" -> {
                String value = form.getOrDefault("notifications", "");
                if (!value.matches("Y|N")) {
                    yield "Valor de notificaciones no válido: " + value;
                }
                user.notifications = value.equals("Y");
                yield null;
            }
            case "_changePassword" -> {
                String newPassword = form.getOrDefault("newPassword", "");
                if (!user.password.equals(form.get("oldPassword"))) {
                    yield "La contraseña actual no es correcta";
                } else if (newPassword.isEmpty()) {
                    yield "La nueva contraseña no puede estar vacía";
                }
                user.password = newPassword;
                yield null;
            }
            default -> {
                String value = form.getOrDefault("title", "");
                int title = value.matches("\\d{1,4}") ? Integer.parseInt(value) : -1;
                if (title < 0 || title >= data.titles.size()) {
                    yield "Tratamiento no válido: " + value;
                }
                user.title = title;
                yield null;
            }
        };
        if (error != null) {
            return Answer.error(error);
        }
        return Answer.text("OK");
    }

    private static final Comparator<Issue> NEWEST_FIRST = Comparator.comparing(Issue::date)
            .thenComparingInt(Issue::id).reversed();

    private Answer myIssues(Request request) {
        String pageText = request.query().getOrDefault("page", "1");
        if (!pageText.matches("\\d{1,6}") || Integer.parseInt(pageText) < 1) {
            return Answer.error("Página no válida: " + pageText);
        }
        int page = Integer.parseInt(pageText);
        List<Issue> mine = data.issues.values().stream()
                .filter(issue -> issue.ownerId().equals(request.user().id))
                .sorted(NEWEST_FIRST).toList();
        // Worked example: ana owns 13 issues, so totalPages = (13 + 9) / 10 = 2. Page 2 gives from
        // 10 to 13, and page 3 gives from = to = 13, which is an empty list rather than an error.
        int totalPages = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(mine.size(), from + PAGE_SIZE);
        return Answer.xml(XmlPages.issuePage(mine.subList(from, to), totalPages, data.types));
    }

    private Answer mapIssues() {
        List<Issue> located = data.issues.values().stream()
                .filter(issue -> issue.latitude() != null && issue.longitude() != null)
                .sorted(NEWEST_FIRST).toList();
        return Answer.xml(XmlPages.issuePage(located, 1, data.types));
    }

    private Answer journal(Request request) {
        Issue issue = issue(request.query().get("id"));
        if (issue == null) {
            return Answer.error("No existe la incidencia " + request.query().get("id"));
        }
        List<JournalEntry> entries = data.journal.getOrDefault(issue.id(), List.of());
        return Answer.xml(XmlPages.journalPage(entries));
    }

    private Answer addJournal(Request request) {
        Map<String, String> form = request.form();
        if (!form.containsKey("_add")) {
            return Answer.error("Acción desconocida");
        }
        Issue issue = issue(form.get("id"));
        if (issue == null) {
            return Answer.error("No existe la incidencia " + form.get("id"));
        }
        String text = form.getOrDefault("text", "").trim();
        if (text.isEmpty()) {
            return Answer.error("El texto no puede estar vacío");
        }
        JournalEntry entry = new JournalEntry(data.nextJournalId++, now(), text, true,
                request.user().name, false, "");
        data.journal.computeIfAbsent(issue.id(), id -> new ArrayList<>()).add(entry);
        return Answer.xml(XmlPages.journalPage(List.of(entry)));
    }

    private Answer createIssue(Request request) {
        Map<String, HttpBodies.Part> parts = request.parts();
        if (parts == null) {
            return Answer.error("Se esperaba un formulario multipart/form-data");
        }
        if (!parts.containsKey("_create")) {
            return Answer.error("Acción desconocida");
        }
        IssueType type = data.types.get(field(parts, "type"));
        if (type == null || !type.selectable()) {
            return Answer.error("Tipo de incidencia no válido: " + field(parts, "type"));
        }
        String latitudeText = field(parts, "latitude");
        String longitudeText = field(parts, "longitude");
        Double latitude = null;
        Double longitude = null;
        if (!latitudeText.isEmpty() || !longitudeText.isEmpty()) {
            String decimal = "-?\\d{1,3}(\\.\\d+)?";
            if (!latitudeText.matches(decimal) || !longitudeText.matches(decimal)) {
                return Answer.error("Coordenadas no válidas: " + latitudeText + ", "
                        + longitudeText);
            }
            latitude = Double.parseDouble(latitudeText);
            longitude = Double.parseDouble(longitudeText);
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                return Answer.error("Coordenadas fuera de rango");
            }
        }
        // The id is read before the image check but consumed only afterwards, so a rejected image
        // leaves nextIssueId unchanged and stores no picture.
        int id = data.nextIssueId;
        String picture = "";
        HttpBodies.Part image = parts.get("image");
        if (image != null && image.data().length > 0) {
            String imageType = Pictures.contentType(image.data());
            if (imageType == null) {
                return Answer.error("La imagen debe ser PNG o JPEG");
            }
            picture = "issue_" + id + (imageType.equals("image/png") ? ".png" : ".jpg");
            data.pictures.put(picture, image.data());
        }
        data.nextIssueId++;
        Issue issue = new Issue(id, "Pendiente", "06", now(), field(parts, "subject"),
                field(parts, "description"), request.user().id, field(parts, "address"),
                type.id(), picture, latitude, longitude);
        data.issues.put(id, issue);
        return Answer.xml(XmlPages.issuePage(List.of(issue), 1, data.types));
    }

    private Answer image(Request request) {
        byte[] picture = data.pictures.get(request.query().getOrDefault("file", ""));
        if (picture == null) {
            return Answer.status(404, "No such picture");
        }
        // A thumbnail is always returned as PNG, whatever format the stored picture has.
        if ("true".equals(request.query().get("thumbnail"))) {
            byte[] thumbnail = Pictures.thumbnail(picture);
            if (thumbnail == null) {
                return Answer.status(500, "Cannot decode picture");
            }
            return new Answer(200, "image/png", thumbnail);
        }
        return new Answer(200, Pictures.contentType(picture), picture);
    }

    // ---- helpers ----

    private Issue issue(String idText) {
        if (idText == null || !idText.trim().matches("\\d{1,9}")) {
            return null;
        }
        return data.issues.get(Integer.parseInt(idText.trim()));
    }

    private static String field(Map<String, HttpBodies.Part> parts, String name) {
        HttpBodies.Part part = parts.get(name);
        return part == null ? "" : part.text().replace("\r\n", "\n").trim();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
    }

    private static String newToken(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return token.toString();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
