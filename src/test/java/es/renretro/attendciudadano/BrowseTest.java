/*
 * Drives the logged-in issue screens through Robolectric against the council server that
 * AppTestSupport resets before each test: the paged issue list with refresh and failed loads, the
 * map pins and their filter, the detail pager with its journal, and the full-screen picture. The
 * Geocoder shadow gives every coordinate a predictable street line, and recordRequests logs each
 * request URL so tests can check which pages and images were asked for. Detail screens are reached
 * by building IssueDetailActivity from the intent the list started, then taking the fragment of
 * the pager's current page.
 */
package es.renretro.attendciudadano;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import es.renretro.attendciudadano.activity.FullScreenImageActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.IssueDetailActivity;
import es.renretro.attendciudadano.fragment.IssueDetailFragment;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.repository.IssueRepositoryImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing the shadow for the whole class means every Geocoder the app creates in these tests
 * answers through StreetGeocoder.
 */
@Config(shadows = BrowseTest.StreetGeocoder.class)
public class BrowseTest extends AppTestSupport {

    /** Answers every coordinate with one street line naming it. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Returns true so that any check of Geocoder.isPresent in the app passes on every test
         * host.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores max and always answers one Address: for 41.98, 2.82 the lines are "Street at
         * 41.98 2.82" and "Girona", and detailShowsIssueAndJournal expects the shown address to
         * start with the first line and end with ", Girona".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, "Street at " + lat + " " + lon);
            address.setAddressLine(1, "Girona");
            return Collections.singletonList(address);
        }
    }

    /**
     * Request URLs in the order the interceptor sees them; synchronized because calls are recorded
     * on whatever thread runs them while the test thread reads the list.
     */
    private final List<String> urls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void recordRequests() {
        // The interceptor only records the URL and passes the request on unchanged; every check on
        // urls counts on the app sending its calls through the client that buildHttpClient hands
        // back here.
        new IssueRepositoryImpl(context).buildHttpClient().interceptors().add(chain -> {
            urls.add(chain.request().urlString());
            return chain.proceed(chain.request());
        });
    }

    @Test
    public void listsMyIssuesPagingRefreshingAndOpeningOne() throws Exception {
        // The seeded issues of ana are expected to fill 10 rows on the first page and 13 once the
        // second page is in.
        IssueCollectionActivity collection = login("ana", "ana123");
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recycler_list);
        // Both waits are needed: the adapter count rises when the page arrives, but rows exist
        // only after the RecyclerView lays them out.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Farola fundida en la plaça Independència", rowSubject(list.getChildAt(0)));

        // Scrolling far past the end reaches the last row, which must ask for page 2; its 3 issues
        // are appended, 10 + 3 = 13.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(urls.toString().contains("MobileIssues.action?page=2"));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) collection.findViewById(R.id.swipe_refresh_layout);
        // Counting list requests before the refresh lets the assertion below prove exactly one
        // more call was made.
        int pages = server.requestCount("/crud/MobileIssues.action");
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private mListener is read by reflection and onRefresh is invoked as a swipe gesture
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh is over once the spinner is hidden; it must have fetched page 1 and replaced
        // the 13 rows with a fresh first page of 10 rather than adding to them.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(pages + 1, server.requestCount("/crud/MobileIssues.action"));
        assertTrue(urls.get(urls.size() - 1).endsWith("?page=1"));
        assertEquals(10, list.getAdapter().getItemCount());

        // Lets the layout after the refresh finish so the last child is a bound row whose subject
        // can be read and compared with the detail screen.
        settle();
        View row = list.getChildAt(list.getChildCount() - 1);
        String subject = rowSubject(row);
        assertTrue(row.performClick());
        assertEquals(subject, ((TextView) detail(collection).getView().findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void failedLoadsKeepWhatIsShownAndRetryTheSamePage() {
        IssueCollectionActivity collection = login("ana", "ana123");
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recycler_list);
        // The first page must be on screen before the session is expired, so only the page-2
        // request fails.
        waitFor(() -> list.getChildCount() > 0);
        // With the server's sessions expired the next page request fails; the error_loading text
        // has to appear somewhere in the window while the 10 rows already shown stay.
        server.expireSessions();
        list.scrollBy(0, 100000);
        waitFor(() -> shows(collection.getWindow().getDecorView(), string(R.string.error_loading)));
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling back up and down again must ask for the same page 2, not page 3: the exact
        // page-2 URL has to be recorded a second time.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        String page2 = string(R.string.server_url) + "/crud/MobileIssues.action?page=2";
        waitFor(() -> Collections.frequency(urls, page2) == 2);

        // The detail opened from the first row also meets the expired session: adding a journal
        // note shows error_loading in a dialog, keeps the typed text for another try, and the
        // journal shows no entries.
        assertTrue(list.getChildAt(0).performClick());
        View view = detail(collection).getView();
        type(view, "Sigue igual");
        assertEquals(string(R.string.error_loading), waitForDialogMessage());
        assertEquals("Sigue igual", text(view, R.id.journal_entry));
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.journal_container)).getChildCount());
    }

    @Test
    public void mapShowsPinsByCategoryFiltersAndInfoWindow() {
        // Page 1 of the pager is the map; 19 pins split 13 + 3 + 3 across the three pin drawables
        // check that each issue's pin follows its category, and two subjects are matched to their
        // pins.
        IssueCollectionActivity collection = login("ana", "ana123");
        ((ViewPager) collection.findViewById(R.id.pager)).setCurrentItem(1);
        ViewGroup map = (ViewGroup) collection.findViewById(R.id.map);
        waitFor(() -> markers(map).size() == 19);
        assertEquals(13, pins(map, R.drawable.pin_1));
        assertEquals(3, pins(map, R.drawable.pin_2));
        assertEquals(3, pins(map, R.drawable.pin_3));
        assertEquals(R.drawable.pin_2, resId(marker(map, "Fanal apagat").getDrawable()));
        assertEquals(R.drawable.pin_3, resId(marker(map, "Obras en la calle Mayor").getDrawable()));

        // btn_others hides the 3 pin_2 markers, leaving 19 - 3 = 16.
        click(collection, R.id.btn_others);
        assertEquals(16, markers(map).size());
        assertEquals(0, pins(map, R.drawable.pin_2));

        // Clicking a marker adds its info window as the map's last child; the window carries no
        // Marker tag, which tells it apart from the pins, and showing it requests the thumbnail of
        // that issue's picture.
        assertTrue(marker(map, "Farola fundida en la plaça Independència").performClick());
        View window = map.getChildAt(map.getChildCount() - 1);
        assertFalse(window.getTag() instanceof Marker);
        assertEquals("Farola fundida en la plaça Independència",
                ((TextView) window.findViewById(R.id.issue_subject)).getText().toString());
        waitFor(() -> urls.contains(context.getString(R.string.server_url)
                + "/MobileImage.action?file=issue_519.png&thumbnail=true"));
    }

    @Test
    public void mapHidesTheFilterButtonOffInSettings() {
        // Turning MAPVIEW_COUNCIL off on the server before login must make btn_councils INVISIBLE,
        // still taking its space, while btn_others and the button bar stay visible.
        server.setParameter("MAPVIEW_COUNCIL", "0");
        IssueCollectionActivity collection = login("ana", "ana123");
        assertEquals(View.INVISIBLE, collection.findViewById(R.id.btn_councils).getVisibility());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.btn_others).getVisibility());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.button_bar_container).getVisibility());
    }

    @Test
    public void detailShowsIssueAndJournal() {
        // The address comes from StreetGeocoder, and each journal row ends with ", creator: text",
        // so only the row ends are compared and the leading part of each row is left unchecked.
        View view = openNewest().getView();
        assertEquals("Farola fundida en la plaça Independència", text(view, R.id.subject));
        assertEquals("Farola", text(view, R.id.incidence_type));
        assertEquals("Aviso número 13.\nGràcies.", text(view, R.id.description));
        assertTrue(text(view, R.id.address).startsWith("Street at 41.98"));
        assertTrue(text(view, R.id.address).endsWith(", Girona"));
        LinearLayout journal = (LinearLayout) view.findViewById(R.id.journal_container);
        assertEquals(3, journal.getChildCount());
        assertTrue(entry(journal, 0).endsWith(", Atenció ciutadana: Farola reparada. Incidencia cerrada."));
        assertTrue(entry(journal, 1).endsWith(", Atenció ciutadana: Hemos recibido su aviso. Gràcies!"));
        assertTrue(entry(journal, 2).endsWith(", Brigada municipal: La brigada ha revisado la farola."));
    }

    @Test
    public void addsJournalEntryAndIgnoresEmptyText() {
        IssueDetailFragment detail = openNewest();
        View view = detail.getView();
        LinearLayout journal = (LinearLayout) view.findViewById(R.id.journal_container);
        // Adding a note must append a fourth row, clear the input, and store the entry through the
        // issue manager with the logged-in user's name, "Ana", as creator.
        type(view, "Sigue parpadeando");
        waitFor(() -> journal.getChildCount() == 4);
        assertTrue(entry(journal, 3).endsWith(": Sigue parpadeando"));
        assertEquals("", text(view, R.id.journal_entry));
        List<JournalEntry> stored = ((AttendApplication) context).getManagerLocator().getIssueManager()
                .findJournal(detail.getIssue());
        JournalEntry added = stored.get(stored.size() - 1);
        assertEquals("Sigue parpadeando", added.getText());
        assertEquals("Ana", added.getCreator());

        // Empty text must be ignored; with nothing to wait for, settle gives any stray post time
        // to arrive before the counts of journal requests and rows are compared.
        int posts = server.requestCount("/crud/MobileJournal.action");
        type(view, "");
        settle();
        assertEquals(posts, server.requestCount("/crud/MobileJournal.action"));
        assertEquals(4, journal.getChildCount());
    }

    @Test
    public void showsTheIssuePictureFullScreen() {
        IssueDetailFragment detail = openNewest();
        // The second page's picture must not react to a click, while the newest issue's picture
        // opens FullScreenImageActivity.
        assertFalse(page(detail.getActivity(), 1).getView().findViewById(R.id.image).performClick());
        assertTrue(detail.getView().findViewById(R.id.image).performClick());
        Intent next = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), next.getComponent().getClassName());
        ImageView image = (ImageView) Robolectric.buildActivity(FullScreenImageActivity.class, next)
                .setup().get().findViewById(R.id.image);
        // Each round also runs main-looper tasks due within the next 250 ms, until the sin_imagen
        // placeholder is replaced by the loaded picture.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return resId(image.getDrawable()) != R.drawable.sin_imagen;
        });
        // The centre pixel must match the expected ARGB value, and the last request must be for
        // the full picture rather than the thumbnail=true URL the map used.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(0xFFD03030, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertTrue(urls.get(urls.size() - 1).endsWith("/MobileImage.action?file=issue_519.png"));
    }

    /**
     * Logs in, opens the first row's detail and returns its fragment only after at least one
     * journal row is shown, so callers can read the journal at once.
     */
    private IssueDetailFragment openNewest() {
        IssueCollectionActivity collection = login("ana", "ana123");
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recycler_list);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).performClick());
        IssueDetailFragment detail = detail(collection);
        LinearLayout journal = (LinearLayout) detail.getView().findViewById(R.id.journal_container);
        waitFor(() -> journal.getChildCount() > 0);
        return detail;
    }

    /**
     * Takes the intent the list started, builds IssueDetailActivity from it and, after settle lets
     * the fragments load, returns the fragment of the page the pager opened on.
     */
    private IssueDetailFragment detail(IssueCollectionActivity collection) {
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), next.getComponent().getClassName());
        IssueDetailActivity activity = Robolectric.buildActivity(IssueDetailActivity.class, next).setup().get();
        settle();
        return page(activity, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * instantiateItem gives the object the pager's adapter holds for that position, cast to the
     * detail fragment.
     */
    private static IssueDetailFragment page(Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (IssueDetailFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Fills the journal input and presses add; the assertion fails if the add icon has no click
     * listener.
     */
    private static void type(View detail, String text) {
        ((TextView) detail.findViewById(R.id.journal_entry)).setText(text);
        assertTrue(detail.findViewById(R.id.add_icon).performClick());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly; views
     * that are not groups end the recursion.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String rowSubject(View row) {
        return text(row, R.id.issue_subject);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String entry(LinearLayout journal, int index) {
        return text(journal.getChildAt(index), R.id.text);
    }

    /**
     * Map pins are the map's children tagged with a Marker, in child order; other children such as
     * the info window are left out.
     */
    private static List<ImageView> markers(ViewGroup map) {
        List<ImageView> result = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                result.add((ImageView) map.getChildAt(i));
            }
        }
        return result;
    }

    /**
     * Finds the pin whose content description equals the issue title, failing the test when none
     * does.
     */
    private static ImageView marker(ViewGroup map, String title) {
        for (ImageView marker : markers(map)) {
            if (title.contentEquals(marker.getContentDescription())) {
                return marker;
            }
        }
        throw new AssertionError("No marker " + title);
    }

    /**
     * Counts the pins whose drawable was created from the given resource id.
     */
    private static int pins(ViewGroup map, int pin) {
        int count = 0;
        for (ImageView marker : markers(map)) {
            count += resId(marker.getDrawable()) == pin ? 1 : 0;
        }
        return count;
    }

    /**
     * Robolectric records the resource a drawable was loaded from, which is how pins of each kind
     * and the placeholder image are told apart.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
