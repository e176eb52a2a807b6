/*
 * Drives the login screen and session against the test server from AppTestSupport: a successful
 * login, refused logins, registration, password reminders and logout. It also checks the settings
 * parser, the reading of the login answer, the persistent cookie store and the language fallback
 * directly. Screens are reached through Robolectric shadows. Dialogs are read with
 * ShadowDialog.getLatestDialog, so the helpers assume that the click just made opened the dialog
 * they fill.
 */
package es.renretro.attendciudadano;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.LoginActivity;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.model.LoggedUser;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.model.User;
import es.renretro.attendciudadano.repository.PersistentCookieStore;
import es.renretro.attendciudadano.repository.UserRepositoryImpl;
import es.renretro.attendciudadano.repository.parser.SettingsParser;

import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestSupport {

    @Test
    public void logsInKeepingAccountAndLoadingSettings() {
        // The server is expected to know "ana" with password "ana123" as user 1001, and to serve
        // the app title "Ajuntament" with notifications on.
        IssueCollectionActivity collection = login("ana", "ana123");
        AttendApplication app = (AttendApplication) collection.getApplication();
        // A successful login stores the typed account and password in the preferences, which is
        // what lets the next login screen prefill the user field.
        assertEquals("ana", app.getManagerLocator().getPreferencesManager().getAccount());
        assertEquals("ana123", app.getManagerLocator().getPreferencesManager().getPassword());
        assertEquals("1001", LoggedUser.getInstance().getUserId());
        assertEquals("Ajuntament", app.getSettings().getAppTitle());
        assertTrue(app.getSettings().isNotificationsEnabled());
        // The next start offers the saved account
        assertEquals("ana", ((EditText) startLogin().findViewById(R.id.login_user)).getText().toString());
    }

    @Test
    public void refusesWrongPasswordAndEmptyFields() {
        LoginActivity login = startLogin();
        type(login, R.id.login_user, "ana");
        // The password is left empty, so the check stays on the phone, and the next assertion
        // proves that no request reached the logon action.
        click(login, R.id.login_button);
        assertEquals(string(R.string.error_empty_fields), waitForDialogMessage());
        assertEquals(0, server.requestCount("/MobileLogon.action"));

        ShadowDialog.getLatestDialog().dismiss();
        // The user field still holds "ana" from the first attempt, so only the password is typed
        // this time.
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        assertEquals(string(R.string.error_login), waitForDialogMessage());
        // A refused login must not open any further screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registersWhenTheCouncilAllowsIt() {
        LoginActivity login = startLogin();
        // A fresh email is accepted and creates the account on the server.
        answerRegister(login, "new@example.org");
        assertEquals(string(R.string.register_ok), waitForDialogMessage());
        assertTrue(server.userExists("new@example.org"));

        answerRegister(login, "ana@example.org");
        String error = waitForDialogMessage();
        assertFalse(error.equals(string(R.string.register_ok)));

        // With REGISTER_USER set to "0", a newly started login screen hides its register button
        // entirely (GONE, not just invisible).
        server.setParameter("REGISTER_USER", "0");
        assertEquals(View.GONE, startLogin().findViewById(R.id.login_register).getVisibility());
    }

    @Test
    public void remembersPasswordByEmail() {
        LoginActivity login = startLogin();
        answerRemember(login, "joan@example.org");
        assertEquals(string(R.string.remember_ok), waitForDialogMessage());

        answerRemember(login, "nobody@example.org");
        assertFalse(waitForDialogMessage().equals(string(R.string.remember_ok)));
    }

    @Test
    public void logsOutDroppingTheSession() {
        IssueCollectionActivity collection = login("ana", "ana123");
        AttendApplication app = (AttendApplication) collection.getApplication();
        settle();
        shadowOf(collection).clearNextStartedActivities();
        // clickMenuItem returns true only when the screen handled the logout item.
        assertTrue(shadowOf(collection).clickMenuItem(R.id.action_logout));
        // The next screen is not started at once, so the test polls until a started activity is
        // recorded.
        waitFor(() -> shadowOf(collection).peekNextStartedActivity() != null);
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoggedUser.getInstance().hasUserId());
        // After logout the user id is cleared and the issue manager returns null for page 1, so no
        // issues of the old session stay reachable.
        assertNull(app.getManagerLocator().getIssueManager().findMyIssues(1));
    }

    @Test
    public void settingsParserMapsKeysAndFallsBackOnBadNumbers() {
        // Worked example: REGISTER_USER "1" gives true, MAPVIEW_OTHERS "0" gives false,
        // SHOW_DIARY_USERNAME "S" gives true, and TITLE "2" gives 2. The empty URL_POLICY element
        // must not break parsing.
        Settings settings = new SettingsParser().parse("<parameters><elt key=\"REGISTER_USER\">1</elt><elt key=\"URL_POLICY\"/>"
                + "<elt key=\"MAPVIEW_OTHERS\">0</elt><elt key=\"SHOW_DIARY_USERNAME\">S</elt>"
                + "<elt key=\"CONTACT_URL\">https://c</elt><elt key=\"COUNCIL_DESCRIPTION\">Hi</elt>"
                + "<elt key=\"IMAGE_MAX_SIZE\">640</elt><elt key=\"TITLE\">2</elt></parameters>");
        assertTrue(settings.isRegisterEnabled());
        assertFalse(settings.isMapViewOthers());
        assertTrue(settings.isShowDiaryCreator());
        assertEquals("https://c", settings.getContactUrl());
        assertEquals("Hi", settings.getCouncilDescription());
        assertEquals(640, settings.getImageSize());
        assertEquals(2, settings.getTitle());

        Settings bad = new SettingsParser().parse("<parameters><elt key=\"REGISTER_USER\">1</elt>"
                + "<elt key=\"IMAGE_MAX_SIZE\">big</elt></parameters>");
        // One number that cannot be read ("big" for IMAGE_MAX_SIZE) makes the whole parse fall
        // back to defaults. Register is then off even though REGISTER_USER was "1", and the image
        // size equals a new Settings' default.
        assertFalse(bad.isRegisterEnabled());
        assertEquals(new Settings().getImageSize(), bad.getImageSize());
    }

    @Test
    public void loginAnswerGivesTheUserOnlyInItsOkForm() throws Exception {
        // getUser is not public, so it is reached through reflection.
        Method getUser = UserRepositoryImpl.class.getDeclaredMethod("getUser", String.class);
        getUser.setAccessible(true);
        UserRepositoryImpl repository = new UserRepositoryImpl(context);
        // "OK:1001" yields a user whose id is the part after the colon. An HTML error page or a
        // bare "KO" yields null.
        assertEquals("1001", ((User) getUser.invoke(repository, "OK:1001")).getId());
        assertNull(getUser.invoke(repository, "<html><title>error.jsp</title></html>"));
        assertNull(getUser.invoke(repository, "KO"));
    }

    @Test
    public void sessionCookieOutlivesTheStoreAndIsDroppedWithIt() {
        HttpCookie cookie = new HttpCookie("JSESSIONID", "abc");
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        new PersistentCookieStore(context).add(URI.create("http://127.0.0.1:8765/"), cookie);

        // A second store built on the same context still finds the cookie, so cookies persist
        // beyond the store object.
        PersistentCookieStore restarted = new PersistentCookieStore(context);
        // A cookie with path "/" matches the deeper request path /crud/x.
        HttpCookie restored = restarted.get(URI.create("http://127.0.0.1:8765/crud/x")).get(0);
        assertEquals("abc", restored.getValue());
        assertEquals("/", restored.getPath());
        // removeAll also clears the persisted copy, so yet another new store starts empty.
        restarted.removeAll();
        assertTrue(new PersistentCookieStore(context).getCookies().isEmpty());
    }

    @Test
    public void languageFallsBackToTheDeviceThenEnglish() {
        PreferencesManager preferences = new PreferencesManager(context);
        // This changes the JVM default locale and does not restore it. A "ca" device gives "ca".
        // French is not offered and gives "en". A saved choice of "es" wins over the device.
        Locale.setDefault(new Locale("ca"));
        assertEquals("ca", preferences.getApplicationLanguage());
        Locale.setDefault(Locale.FRENCH);
        assertEquals("en", preferences.getApplicationLanguage());
        preferences.saveApplicationLanguage("es");
        assertEquals("es", preferences.getApplicationLanguage());
    }

    /**
     * Opens the register dialog and fills both of its fields. Only the email varies, and the name
     * is always "Nou".
     */
    private void answerRegister(LoginActivity login, String email) {
        click(login, R.id.login_register);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.register_name)).setText("Nou");
        ((EditText) dialog.findViewById(R.id.register_email)).setText(email);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void answerRemember(LoginActivity login, String email) {
        click(login, R.id.login_remember);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The remember dialog's input is found by walking the window's views, since no id is used
        // to locate it.
        findEditText(dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
