/*
 * Talks to the council's server about issues: each finder sends a GET to its action URL, turns a
 * failed answer or an error page into null, and hands the body to the matching parser. Adding an
 * issue or a journal entry POSTs a form instead. Every request goes through send, which uses the
 * client shared by all repositories, so each one carries the session cookie set at login. Only
 * addIssue reads error pages itself, so it can return the server's message instead of null.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.repository.parser.IssueCollectionParser;
import es.renretro.attendciudadano.repository.parser.IssueTypesParser;
import es.renretro.attendciudadano.repository.parser.JournalParser;

import java.io.File;
import java.util.List;

/**
 * Issue repository implementation
 */
public class IssueRepositoryImpl extends BaseRepository implements IssueRepository {

    private static final String TAG = "IssueRepository";

    /**
     * Paths that buildRequestUrl appends to the server_url base; all except the picture path sit
     * under /crud.
     */
    public static final String ACTION_MY_ISSUES     = "/crud/MobileIssues.action";
    public static final String ACTION_MAP_ISSUES    = "/crud/MobileMapIssues.action";
    public static final String ACTION_ISSUE_TYPES   = "/crud/MobileIssueTypes.action";
    public static final String ACTION_JOURNAL       = "/crud/MobileJournal.action";
    public static final String ACTION_ADD_ISSUE     = "/crud/MobileIssue.action";
    public static final String ACTION_IMAGE         = "/MobileImage.action";

    public IssueRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public IssueCollection findMyIssues(int page) {
        // The page goes in the query, so page 2 asks for ACTION_MY_ISSUES followed by "?page=2".
        String body = execute(new Request.Builder().url(buildRequestUrl(ACTION_MY_ISSUES) + "?page=" + page).build());
        return body != null ? new IssueCollectionParser().parse(body) : null;
    }

    @Override
    public IssueCollection findMapIssues() {
        String body = execute(new Request.Builder().url(buildRequestUrl(ACTION_MAP_ISSUES)).build());
        return body != null ? new IssueCollectionParser().parse(body) : null;
    }

    @Override
    public IssueTypes findIssueTypes() {
        String body = execute(new Request.Builder().url(buildRequestUrl(ACTION_ISSUE_TYPES)).build());
        return body != null ? new IssueTypesParser().parse(body) : null;
    }

    @Override
    public List<JournalEntry> findJournal(Issue issue) {
        // Uri.encode escapes the id, so characters such as & or a space cannot break the query.
        String url = buildRequestUrl(ACTION_JOURNAL) + "?id=" + Uri.encode(issue.getId());
        String body = execute(new Request.Builder().url(url).build());
        return body != null ? new JournalParser().parse(body) : null;
    }

    @Override
    public String addJournalEntry(Issue issue, JournalEntry entry) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("_add", "")
                .add("id", issue.getId())
                .add("text", entry.getText())
                .build();
        String body = execute(new Request.Builder().url(buildRequestUrl(ACTION_JOURNAL)).post(requestBody).build());
        // Null here means the request failed or the server answered its error page.
        if (body == null) {
            return null;
        }
        // The server answers the stored entry as a journal of one
        List<JournalEntry> added = new JournalParser().parse(body);
        // An answer that parses to no entries also gives null, the same as a failure.
        return added.isEmpty() ? null : added.get(0).getDate();
    }

    @Override
    public Issue addIssue(Issue issue, String address, String imagePath) {
        // Multipart, because a picture file may go with the fields. Null texts are sent as empty
        // strings, and both coordinates are sent empty when the issue has none.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("_create", "")
                .addFormDataPart("type", issue.getType())
                .addFormDataPart("subject", value(issue.getSubject()))
                .addFormDataPart("description", value(issue.getDescription()))
                .addFormDataPart("address", value(address))
                .addFormDataPart("latitude", issue.hasCoordinates() ? String.valueOf(issue.getLatitude()) : "")
                .addFormDataPart("longitude", issue.hasCoordinates() ? String.valueOf(issue.getLongitude()) : "");
        if (imagePath != null) {
            File file = new File(imagePath);
            builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        Request request = new Request.Builder().url(buildRequestUrl(ACTION_ADD_ISSUE)).post(builder.build()).build();
        // Uses send rather than execute, so an error page still comes back here and its message
        // can be returned instead of being turned into null.
        String body = send(request);
        if (body == null) {
            return null;
        }
        if (bodyContainsError(body)) {
            Issue refused = new Issue();
            refused.setErrorMessage(bodyError(body));
            // Apart from the message, the refused issue is blank.
            return refused;
        }
        IssueCollection added = new IssueCollectionParser().parse(body);
        // An answer with no issue in it gives null, just like a failed request.
        return added.size() > 0 ? added.get(0) : null;
    }

    @Override
    public String getImageUrl(Issue issue) {
        // The query already holds "?file=", so "&thumbnail=true" can be appended for the small
        // version; an image named "a b.jpg" becomes "?file=a%20b.jpg".
        return buildRequestUrl(ACTION_IMAGE) + "?file=" + Uri.encode(issue.getImage());
    }

    /**
     * The body of a successful answer that is not an error page, otherwise null.
     */
    private String execute(Request request) {
        // A successful status is not enough: a body that is the error page also counts as a
        // failure.
        String body = send(request);
        return body != null && !bodyContainsError(body) ? body : null;
    }

    private String send(Request request) {
        try {
            Response response = buildHttpClient().newCall(request).execute();
            // The body is read and logged before the status is checked, so failed answers are
            // logged too.
            String body = response.body().string();
            debug(body);
            if (response.isSuccessful()) {
                return body;
            }
            Log.w(TAG, request.urlString() + " answered " + response.code());
        } catch (Exception e) {
            Log.e(TAG, "Error while requesting " + request.urlString(), e);
        }
        return null;
    }

    /**
     * Keeps each form part present, with an empty value, when its text is null.
     */
    private static String value(String text) {
        return text != null ? text : "";
    }
}
