/*
 * Tests the settings and info screens that are opened from the main screen's menu after logging
 * in. It covers the language switch, the notifications toggle, password change, title choice and
 * the info links, and it also checks the title-option parser and the results of
 * UserRepositoryImpl.updateParams. Each screen test goes through open(), which logs in, clicks a
 * menu item, checks which activity the started intent targets, and then builds that activity from
 * the intent. Server state such as language, title, password and notifications is read back from
 * the test server to confirm what the app sent.
 */
package es.renretro.attendciudadano;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import es.renretro.attendciudadano.activity.InfoActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.SettingsActivity;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.repository.UserRepositoryImpl;
import es.renretro.attendciudadano.repository.parser.TitleOptionParser;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsInfoTest extends AppTestSupport {

    /**
     * KEYS and IDS run in parallel: KEYS[i] is the server parameter behind button IDS[i]. Their
     * order matters, because the info test treats the first two as contact and legal links.
     */
    private static final String[] KEYS = {"CONTACT_URL", "LEGAL_NOTICE_URL", "FACEBOOK_URL", "INSTAGRAM_URL",
            "YOUTUBE_URL", "TWITTER_URL"};
    private static final int[] IDS = {R.id.contact_button, R.id.legal_button, R.id.fb_button, R.id.ig_button,
            R.id.yt_button, R.id.tw_button};

    private <T extends Activity> T open(int item, Class<T> cls) {
        IssueCollectionActivity collection = login("ana", "ana123");
        settle();
        shadowOf(collection).clearNextStartedActivities();
        shadowOf(collection).clickMenuItem(item);
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Robolectric only records the intent of a started activity, so the screen is built and
        // set up here from that intent.
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return screen;
    }

    private PreferencesManager prefs() {
        // The test context is the application itself, so it can be cast to reach the shared
        // preferences manager.
        return ((AttendApplication) context).getManagerLocator().getPreferencesManager();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's result, for example the next dialog, appear
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changesLanguageOnServerAndScreen() {
        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class);
        // A context set to Catalan supplies the expected texts, independent of the locale the app
        // itself is running in.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale("ca"));
        android.content.Context ca = context.createConfigurationContext(config);
        click(settings, R.id.lang_ca);
        // The test waits first for the server to record the language, then for the labels to be
        // redrawn in Catalan.
        waitFor(() -> "ca".equals(server.userLanguage("ana")));
        waitFor(() -> ca.getString(R.string.notifications).equals(text(settings, R.id.notif_label)));
        assertEquals(ca.getString(R.string.language), text(settings, R.id.lang_label));
        assertEquals("ca", prefs().getApplicationLanguage());
        // The chosen language's button is highlighted through its parent's background, and the
        // others have none.
        assertNotNull(((View) settings.findViewById(R.id.lang_ca).getParent()).getBackground());
        assertNull(((View) settings.findViewById(R.id.lang_en).getParent()).getBackground());
    }

    @Test
    public void sendsNotificationsAndTurnsBackOnError() {
        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class);
        SwitchCompat notif = settings.findViewById(R.id.notif_switch);
        assertTrue(notif.isChecked());
        notif.performClick();
        waitFor(() -> !server.userNotifications("ana"));
        settle();
        // Session expiry makes the second toggle, which turns notifications back on, fail. The
        // server's message is shown, the switch reverts to off, and the server still has
        // notifications off.
        server.expireSessions();
        notif.performClick();
        assertEquals("Session expired", waitForDialogMessage());
        waitFor(() -> !notif.isChecked());
        settle();
        assertFalse(notif.isChecked());
        assertFalse(server.userNotifications("ana"));
    }

    @Test
    public void changesPasswordOnlyAfterTheRightOldOne() {
        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class);
        click(settings, R.id.change_pass_button);
        // A wrong old password is refused in the first dialog, and the error is shown at once, so
        // shownDialogMessage is used instead of waiting.
        answer("wrong");
        assertEquals(string(R.string.change_pass_error1), shownDialogMessage());
        settle();
        assertEquals("ana123", server.userPassword("ana"));
        click(settings, R.id.change_pass_button);
        // The right old password opens a second dialog, which takes the new one.
        answer("ana123");
        answer("ana456");
        assertEquals(string(R.string.change_pass_ok), waitForDialogMessage());
        assertEquals("ana456", server.userPassword("ana"));
        assertEquals("ana456", prefs().getPassword());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(settings).clearNextStartedActivities();
        // Logging in again with the new password proves that the server accepted it.
        login("ana", "ana456");
    }

    @Test
    public void sendsChosenTitle() {
        SettingsActivity settings = open(R.id.action_settings, SettingsActivity.class);
        Spinner title = settings.findViewById(R.id.title_spinner);
        // Entry 2 of the spinner is "Srta.", and selecting it sends title 2 to the server.
        assertEquals("Srta.", title.getAdapter().getItem(2));
        title.setSelection(2);
        waitFor(() -> server.userTitle("ana") == 2);
    }

    @Test
    public void infoShowsDescriptionAndLinksOnlyWhenSet() {
        for (String key : KEYS) {
            server.setParameter(key, "");
        }
        InfoActivity info = open(R.id.action_info, InfoActivity.class);
        for (int i = 0; i < IDS.length; i++) {
            // With every link empty, the contact and legal buttons (i < 2) are GONE while the
            // social buttons are only INVISIBLE.
            assertEquals(i < 2 ? View.GONE : View.INVISIBLE, info.findViewById(IDS[i]).getVisibility());
        }
        server.reset();
        info = open(R.id.action_info, InfoActivity.class);
        assertEquals("Ajuntament de prova: atenció ciutadana en línia.", text(info, R.id.council_description));
        for (int i = 0; i < IDS.length; i++) {
            assertEquals(View.VISIBLE, info.findViewById(IDS[i]).getVisibility());
            assertTrue(info.findViewById(IDS[i]).performClick());
            Intent view = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.org/" + KEYS[i].split("_")[0].toLowerCase(), view.getDataString());
        }
    }

    @Test
    public void parsesOnlyTitleKeysInOrder() {
        TitleOptionParser parser = new TitleOptionParser();
        // Only the values of TITLE_0, APP_TITLE and TITLE are kept, in document order, while
        // SHOW_SUBJECT is dropped. Elements without keys and text that is not XML both give null.
        assertEquals(Arrays.asList("Sr.", "Ajuntament", "2"), Arrays.asList(parser.parse(
                "<parameters><elt key=\"TITLE_0\">Sr.</elt><elt key=\"SHOW_SUBJECT\"/>"
                + "<elt key=\"APP_TITLE\">Ajuntament</elt><elt key=\"TITLE\">2</elt></parameters>")));
        assertNull(parser.parse("<parameters><elt>Sr.</elt></parameters>"));
        assertNull(parser.parse("not xml"));
    }

    @Test
    public void updateParamsAnswersNullServerMessageOrError() {
        // Logging in first gives the new repository's requests a session.
        login("ana", "ana123");
        UserRepositoryImpl repo = new UserRepositoryImpl(context);
        // updateParams returns null on success. It returns the server's own text when the server
        // refuses a value (title 7) or the session has expired, and ERROR_SERVER when no server
        // answers.
        assertNull(repo.updateParams(Map.of("_changeTitle", "", "title", "1")));
        assertEquals(1, server.userTitle("ana"));
        assertEquals("Tratamiento no válido: 7", repo.updateParams(Map.of("_changeTitle", "", "title", "7")));
        server.expireSessions();
        assertEquals("Session expired", repo.updateParams(Map.of("_changeTitle", "", "title", "2")));
        server.stop();
        assertEquals(UserRepositoryImpl.ERROR_SERVER, repo.updateParams(Map.of("_changeTitle", "", "title", "2")));
    }
}
