/*
 * Common base for the app's activities. It applies the saved language in onCreate and provides
 * helpers for snackbars, hiding the keyboard and showing dialog fragments. The progress and alert
 * dialogs are shown under fixed tags, and hideProgressDialog finds the progress dialog again
 * through its tag. It also gives subclasses access to the application's ManagerLocator.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.dialog.CustomAlertDialogFragment;
import es.renretro.attendciudadano.dialog.ProgressDialogFragment;
import es.renretro.attendciudadano.manager.ManagerLocator;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    public static final String PROGRESS_DIALOG_FRAGMENT = "progressDialog";
    public static final String ALERT_DIALOG_FRAGMENT = "alertDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate. Subclasses call setContentView only after this returns,
        // so their strings resolve in the chosen locale.
        loadApplicationLanguage();
    }

    public void snackbar(View view, @StringRes int messageRes) {
        Snackbar.make(view, messageRes, Snackbar.LENGTH_SHORT).show();
    }


    public void snackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }


    public void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token. With no focused view,
        // nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each call adds a new fragment under the same tag, so calling twice shows two dialogs.
     */
    public void showProgressDialog() {
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_FRAGMENT);
    }

    /**
     * Uses the "info" string as the title. The error variants below use the "error" string
     * instead.
     */
    public void showAlertDialog(int messageId) {
        showAlertDialog(getString(R.string.info), getString(messageId));
    }

    public void showErrorDialog(int errorMessageId) {
        showErrorDialog(getString(errorMessageId));
    }

    public void showErrorDialog(String errorMessage) {
        showAlertDialog(getString(R.string.error), errorMessage);
    }

    public void showAlertDialog(String title, String message) {
        CustomAlertDialogFragment alertDialog = CustomAlertDialogFragment.newInstance(title, message);
        alertDialog.show(getSupportFragmentManager(), ALERT_DIALOG_FRAGMENT);
    }

    public void hideProgressDialog() {
        final ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT);
        // Returns early when no progress fragment exists or its dialog is not showing, so calling
        // this again is harmless.
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
            Log.w(TAG, "Nothing to hide for " + fragment);
            return;
        }
        // dismiss() can throw, for example after the activity state has been saved. The exception
        // is swallowed so callers such as onPause keep going.
        try {
            fragment.dismiss();
        } catch (Exception e) {
            //ignore
        }
    }


    public AttendApplication getBaseApplication() {
        // The cast requires the app's Application class to be AttendApplication.
        return (AttendApplication) getApplication();
    }

    public ManagerLocator getManagerLocator() {
        return getBaseApplication().getManagerLocator();
    }

    protected void loadApplicationLanguage() {
        String lang = getManagerLocator().getPreferencesManager().getApplicationLanguage();
        Log.v(TAG, "Retrieved saved language " + lang);
        // An empty or missing saved language leaves the system locale in place.
        if (!TextUtils.isEmpty(lang)) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // The code is lowercased, so a stored "ES" becomes locale "es". The process-wide
            // default is then set as well, so locale-sensitive formatting matches.
            config.locale = new Locale(lang.toLowerCase());
            resources.updateConfiguration(config, dm);
            Locale.setDefault(config.locale);
        }
    }

}
