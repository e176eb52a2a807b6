/*
 * Covers reporting an issue from the collection screen: choosing a type, subject, address and
 * picture in AddIssueActivity and sending it to the council server, refusing a report with no
 * type, picking an address in AddressSelectorActivity, and parsing and listing issue types. Child
 * screens are opened by taking the intent their parent started for a result and building the
 * activity from it, and their answers are sent back with receiveResult. The Geo shadow makes every
 * Geocoder lookup return the shared found list.
 */
package es.renretro.attendciudadano;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.okhttp.Request;

import es.renretro.attendciudadano.activity.AddIssueActivity;
import es.renretro.attendciudadano.activity.AddressSelectorActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.adapter.IssueTypeAdapter;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.repository.IssueRepositoryImpl;
import es.renretro.attendciudadano.repository.parser.IssueTypesParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ReportTest.Geo.class)
public class ReportTest extends AppTestSupport {

    /** Android's Geocoder, finding {@code found} by name and by position (ShadowGeocoder can't: its results are per instance). */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static so every Geocoder instance the app creates sees what a test assigns; until one
         * does, lookups return an empty list.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Both lookups ignore their arguments and max, returning the same list for a position as
         * for a name.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }
    }

    /**
     * Set by openAddIssue so tests can still read the issue list and pass results back to it after
     * the report screen opens.
     */
    private IssueCollectionActivity collection;

    /**
     * The collection screen must start the report screen with request code 3, checked before
     * AddIssueActivity is built from that intent.
     */
    private AddIssueActivity openAddIssue() {
        collection = login("ana", "ana123");
        click(collection, R.id.add_button);
        IntentForResult next = shadowOf(collection).getNextStartedActivityForResult();
        assertEquals(3, next.requestCode);
        return Robolectric.buildActivity(AddIssueActivity.class, next.intent).setup().get();
    }

    /**
     * Delivers RESULT_OK with data for the last activity started for a result, and returns that
     * started intent so callers can check what was launched, such as ACTION_GET_CONTENT for the
     * picture.
     */
    private static Intent answer(Activity activity, Intent data) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, data);
        return next.intent;
    }

    private static String firstSubject(RecyclerView list) {
        // Measuring and laying out by hand at 500 by 1000 pixels makes the RecyclerView create
        // rows while the collection screen isn't drawn; null means no row yet.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        View row = list.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.issue_subject)).getText().toString();
    }

    @Test
    public void reportsIssueWithTypeAddressAndPicture() throws Exception {
        // With IMAGE_MAX_SIZE at 100, the 300x200 PNG sent below must be stored as 100x67, the
        // height scaled as 200 * 100 / 300 = 66.7 and rounded.
        server.setParameter("IMAGE_MAX_SIZE", "100");
        AddIssueActivity add = openAddIssue();
        RecyclerView list = collection.findViewById(R.id.recycler_list);
        // Waiting for the list first means its own loading is over before the issue count is
        // taken.
        waitFor(() -> firstSubject(list) != null);
        int before = server.issueCount();
        click(add, R.id.issue_type_selector);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> types.getAdapter().getCount() > 0);
        // The third entry of the type dialog is picked; the assertions below expect it to be the
        // Bache type.
        shadowOf(types).performItemClick(2);
        type(add, R.id.subject, "Banco roto");
        type(add, R.id.description, "Sin respaldo");
        click(add, R.id.address);
        // The address selector is answered directly with an address and coordinates instead of
        // being driven.
        answer(add, new Intent().putExtra(AddressSelectorActivity.EXTRA_ADDRESS, "Plaça del Vi 1")
                .putExtra(AddressSelectorActivity.EXTRA_COORDINATES, new LatLng(41.98, 2.82)));
        click(add, R.id.image);
        // Choosing the disk option starts a content picker; the URI answered to it reads back the
        // PNG bytes registered with the content resolver.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_disk).performClick();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://pictures/1");
        shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        assertEquals(Intent.ACTION_GET_CONTENT, answer(add, new Intent().setData(uri)).getAction());
        click(add, R.id.send_button);
        // The activity finishes once the report is sent; the server must then count one more issue
        // and the result must carry the added issue under addedIssue.
        waitFor(add::isFinishing);

        assertEquals(before + 1, server.issueCount());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        Issue issue = result.getParcelableExtra("addedIssue");
        assertEquals("Bache", issue.getType());
        assertEquals("Sin respaldo", issue.getAdditionalData());
        assertEquals(41.98, issue.getLatitude(), 0);
        // Downloading the picture from the returned issue's image URL checks what the server
        // stored, not what the app sent.
        IssueRepositoryImpl repository = new IssueRepositoryImpl(context);
        byte[] stored = repository.buildHttpClient().newCall(new Request.Builder()
                .url(repository.getImageUrl(issue)).build()).execute().body().bytes();
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(stored));
        assertEquals(100, picture.getWidth());
        assertEquals(67, picture.getHeight());

        // Passing the result back to the collection screen must put the new issue at the top of
        // the list and add a map pin whose content description is its subject.
        shadowOf(collection).receiveResult(shadowOf(collection).peekNextStartedActivity(), Activity.RESULT_OK, result);
        ArrayList<View> markers = new ArrayList<>();
        waitFor(() -> {
            collection.getWindow().getDecorView().findViewsWithText(markers, "Banco roto", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return "Banco roto".equals(firstSubject(list)) && !markers.isEmpty();
        });
        assertTrue(markers.get(0).getTag() instanceof Marker);
    }

    @Test
    public void refusesIssueWithoutType() {
        // Only a subject is given; sending must show error_no_type, and settle then gives any
        // request time to arrive so the checks can prove nothing reached MobileIssue.action and
        // the screen stayed open.
        AddIssueActivity add = openAddIssue();
        int before = server.issueCount();
        type(add, R.id.subject, "Sin tipo");
        click(add, R.id.send_button);
        assertEquals(string(R.string.error_no_type), waitForDialogMessage());
        settle();
        assertEquals(before, server.issueCount());
        assertEquals(0, server.requestCount("/crud/MobileIssue.action"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void picksAddressFromSuggestion() {
        // The one suggestion every Geocoder lookup returns in this test.
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, "Carrer Major 1, Girona");
        place.setLatitude(41.9831);
        place.setLongitude(2.8249);
        Geo.found = List.of(place);
        AddIssueActivity add = openAddIssue();
        click(add, R.id.address);
        IntentForResult next = shadowOf(add).getNextStartedActivityForResult();
        AddressSelectorActivity selector = Robolectric.buildActivity(AddressSelectorActivity.class, next.intent).setup().get();
        // Confirming before a pin is placed must show issue_detail_pin_address and keep the
        // selector open.
        click(selector, R.id.confirm_button);
        assertEquals(string(R.string.issue_detail_pin_address), waitForDialogMessage());
        assertFalse(selector.isFinishing());

        AutoCompleteTextView text = selector.findViewById(R.id.address_text);
        // Typing starts the suggestion lookup; once the adapter has items the dropdown is opened
        // and its first entry chosen, filling the field with the address line.
        type(selector, R.id.address_text, "Major");
        waitFor(() -> text.getAdapter().getCount() > 0);
        text.showDropDown();
        settle();
        text.setListSelection(0);
        text.performCompletion();
        assertEquals("Carrer Major 1, Girona", text.getText().toString());
        // After pinning, confirming returns RESULT_OK with the address text and the suggestion's
        // coordinates.
        click(selector, R.id.pin_button);
        click(selector, R.id.confirm_button);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals("Carrer Major 1, Girona", result.getStringExtra(AddressSelectorActivity.EXTRA_ADDRESS));
        assertEquals(new LatLng(41.9831, 2.8249), result.getParcelableExtra(AddressSelectorActivity.EXTRA_COORDINATES));
    }

    @Test
    public void parsesAndListsIssueTypes() {
        // Columns by position: id (format argument 1, used twice through %1$s), description, the
        // selectable flag, level, parent id 0, has-child S and icon none.
        String row = "<row id=\"%s\"><col><value>%1$s</value></col><col><value>%s</value></col>"
                + "<col><value>%s</value></col><col><value>%s</value></col><col><value>0</value></col>"
                + "<col><value>S</value></col><col><value>none</value></col></row>";
        IssueTypes types = new IssueTypesParser().parse("<page>" + String.format(row, "10", "Vía", "No", "0")
                + String.format(row, "11", "Bache", "Sí", "1") + String.format(row, "12", "Farola", "Si", "1") + "</page>");
        assertEquals(3, types.size());
        assertEquals("11", types.get(1).getId());
        assertEquals("Bache", types.get(1).getDescription());
        assertEquals("1", types.get(1).getLevel());
        assertEquals("0", types.get(1).getParentId());
        assertEquals("S", types.get(1).getHasChild());
        assertEquals("none", types.get(1).getIcon());
        // Only "Sí" makes a type selectable: Farola has the same level as Bache but its flag is
        // "Si", and it is not selectable.
        assertFalse(types.get(0).isSelectable());
        assertTrue(types.get(1).isSelectable());
        assertFalse(types.get(2).isSelectable());
        // An empty has-child value reads as "" and the icon after it is still "none", so an empty
        // column does not shift the ones after it.
        IssueTypes empty = new IssueTypesParser().parse("<page>" + String.format(row, "10", "Vía", "No", "0")
                + String.format(row, "11", "Bache", "Sí", "1").replace("<value>S</value>", "<value/>") + "</page>");
        assertEquals(2, empty.size());
        assertEquals("", empty.get(1).getHasChild());
        assertEquals("none", empty.get(1).getIcon());

        // The adapter puts a placeholder with id xxxEmptyxxx and info_no_typology at position 0,
        // so 3 types give 4 rows.
        IssueTypeAdapter adapter = new IssueTypeAdapter(context);
        adapter.setTypes(types);
        // lastSelected is set directly; the row with that description, position 2, must be drawn
        // in the accent colour and the rest in the text colour.
        adapter.lastSelected = "Bache";
        assertEquals(4, adapter.getCount());
        assertEquals("xxxEmptyxxx", adapter.getItem(0).getId());
        // Expected per position: enabled follows each type's selectable flag with the placeholder
        // enabled, and only the placeholder and Vía are bold.
        boolean[] enabled = {true, false, true, false};
        boolean[] bold = {true, true, false, false};
        for (int i = 0; i < 4; i++) {
            TextView label = (TextView) adapter.getView(i, null, null);
            assertEquals(enabled[i], adapter.isEnabled(i));
            assertEquals(bold[i], label.getTypeface() != null && label.getTypeface().getStyle() == Typeface.BOLD);
            assertEquals(context.getColor(i == 2 ? R.color.accent : R.color.text), label.getCurrentTextColor());
        }
        assertEquals(string(R.string.info_no_typology), adapter.getItem(0).getDescription());
    }
}
