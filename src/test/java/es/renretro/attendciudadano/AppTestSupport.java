package es.renretro.attendciudadano;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import council.CouncilServer;

import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in council server runs in this JVM on the port of the app's
 * server_url setting, back at its seed before each test, and the app is started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected CouncilServer server;
    protected Context context;

    @Before
    public void startServer() {
        context = RuntimeEnvironment.getApplication();
        String url = context.getString(R.string.server_url);
        server = CouncilServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        server.reset();
    }

    /**
     * Runs the main looper until the condition holds, letting the app's background work answer.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the main looper has been quiet for a while, for work that leaves no other trace.
     */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in from the launcher and answers the collection screen it opens.
     */
    protected IssueCollectionActivity login(String user, String password) {
        LoginActivity login = startLogin();
        type(login, R.id.login_user, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || shownDialogMessage() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(IssueCollectionActivity.class.getName(), next.getComponent().getClassName());
        IssueCollectionActivity collection = Robolectric.buildActivity(IssueCollectionActivity.class, next).setup().get();
        return collection;
    }

    /**
     * The message of the dialog showing now, or null.
     */
    protected static String shownDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        View message = dialog.findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : null;
    }

    protected static String waitForDialogMessage() {
        waitFor(() -> shownDialogMessage() != null);
        return shownDialogMessage();
    }

    protected String string(int id) {
        return context.getString(id);
    }
}
