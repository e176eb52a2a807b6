/*
 * Shows the settings screen, where the user picks a language, toggles notifications, picks a title
 * option and changes the password. Each change is sent as an UpdateParamsTask whose parameter map
 * has a marker key with an empty value naming the action. A progress dialog is shown just before
 * execute and hidden first thing in the callback. Stored preferences are written only when the
 * callback's error string is empty, except for the title, which is saved before sending. onCreate
 * must bind views before setLang and setupUI, which use the bound fields. The notification switch
 * uses its tag as a one-shot flag so that state changes made in code send no request.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.UpdateParamsTask;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.repository.TitleOptionRepositoryImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings Activity
 */
public class SettingsActivity extends BaseNavigationUpActivity {
    private final static String TAG = "SettingsActivity";

    protected Button mChangePassButton;
    protected ImageButton mCaButton;
    protected ImageButton mEnButton;
    protected ImageButton mEsButton;
    protected TextView mLangLabel;
    protected TextView mNotifLabel;
    protected SwitchCompat mNotifications;

    protected TextView mTitleLabel;
    protected AppCompatSpinner mTitle;


    /**
     * Launches the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding has to come before setLang and setupUI because both dereference the bound
        // fields.
        ButterKnife.bind(this);

        initializeToolbar();
        setLang();
        setupUI();
    }

    private void setupUI() {
        try {
            // The bar title becomes the settings string, then " v", then the package's
            // versionName. If the package lookup fails, only the settings string is shown.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            setActionBarTitle(getString(R.string.settings) + " v" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            setActionBarTitle(R.string.settings);
        }
        mLangLabel.setText(R.string.language);
        mNotifLabel.setText(R.string.notifications);
        mChangePassButton.setText(R.string.change_pass);

        // The tag makes onNotificationsChanged ignore the programmatic state change
        mNotifications.setTag(new Object());
        mNotifications.setChecked(getBaseApplication().getSettings().isNotificationsEnabled());
        // setChecked does not notify when the state is unchanged, so clear the tag here
        mNotifications.setTag(null);

        // Settings title
        mTitleLabel.setText(R.string.title);
        // permitAll applies to every operation on this thread from here on, so whatever the
        // repository call below does on the main thread raises no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        TitleOptionRepositoryImpl repository = new TitleOptionRepositoryImpl(this);
        String[] options = repository.getTitleOptions();
        // A null result falls back to three entries, so the spinner still has positions 0 to 2.
        if (options == null) {
            options = new String[]{"0", "1", "2"};
        }
        mTitle.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options));
        // The saved title value is used directly as the spinner position, so it must be a valid
        // index into options.
        mTitle.setSelection(getBaseApplication().getSettings().getTitle());
        mTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner also reports the selection set above; only a new choice is sent.
                if (position == getBaseApplication().getSettings().getTitle()) {
                    return;
                }
                // The new index is stored locally before the request is sent, and the callback in
                // setTitleOption does not restore the previous index when an error comes back.
                getBaseApplication().getSettings().setTitle(position);
                setTitleOption(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sends the spinner position as a decimal string. For example, position 2 gives the map
     * {"_changeTitle": "", "title": "2"}. An error only shows a dialog.
     */
    private void setTitleOption(final int position) {
        UpdateParamsTask updateTask = new UpdateParamsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
            @Override
            public void onCompleted(String error) {
                hideProgressDialog();
                Log.d(TAG, "Update notif error: " + error);
                if (!TextUtils.isEmpty(error)) {
                    showErrorDialog(error);
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("_changeTitle", "");
        params.put("title", String.valueOf(position));
        updateTask.setParams(params);

        // Every callback path hides this dialog, so the show and hide calls stay paired once per
        // request.
        showProgressDialog();
        updateTask.execute();
    }

    /**
     * Marks the current language by first clearing the backgrounds of all three buttons' parents,
     * then giving lang_bg to the one matching the stored code. A null or unrecognised code leaves
     * none marked, and equals on the literal never throws on null. Each parent must be a
     * FrameLayout or the cast fails.
     */
    private void setLang() {
        PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
        final String lang = preferencesManager.getApplicationLanguage();
        Log.d(TAG, "Lang=" + lang);

        ((FrameLayout) mCaButton.getParent()).setBackground(null);
        ((FrameLayout) mEsButton.getParent()).setBackground(null);
        ((FrameLayout) mEnButton.getParent()).setBackground(null);
        if ("ca".equals(lang)) {
            ((FrameLayout) mCaButton.getParent()).setBackground(ActivityCompat.getDrawable(this, R.drawable.lang_bg));
        } else if ("es".equals(lang)) {
            ((FrameLayout) mEsButton.getParent()).setBackground(ActivityCompat.getDrawable(this, R.drawable.lang_bg));
        } else if ("en".equals(lang)) {
            ((FrameLayout) mEnButton.getParent()).setBackground(ActivityCompat.getDrawable(this, R.drawable.lang_bg));
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Starts from the stored language, so a view that is none of the three buttons leaves lang
     * unchanged and sends nothing. The separate en check gives the same result as an else-if,
     * because a view equals at most one button.
     */
    public void changeLang(View view) {
        PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
        String lang = preferencesManager.getApplicationLanguage();
        if (view == mCaButton) {
            lang = "ca";
        } else if (view == mEsButton) {
            lang = "es";
        }
        if (view == mEnButton) {
            lang = "en";
        }

        // A request is made only for a real change. For example, with "es" stored, tapping the
        // Spanish button compares equal and nothing is sent.
        if (!lang.equals(preferencesManager.getApplicationLanguage())) {
            // lang is reassigned above, so it cannot be captured by the callback. This final copy
            // carries it there.
            final String targetLang = lang;
            UpdateParamsTask updateTask = new UpdateParamsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
                @Override
                public void onCompleted(String error) {
                    hideProgressDialog();
                    Log.d(TAG, "Update notif error: " + error);
                    if (!TextUtils.isEmpty(error)) {
                        showErrorDialog(error);
                    } else {
                        // The language is persisted only after the server accepts it. setLang then
                        // moves the highlight, and setupUI reapplies the labels, switch and
                        // spinner from the saved settings.
                        getManagerLocator().getPreferencesManager().saveApplicationLanguage(targetLang);
                        loadApplicationLanguage();
                        setLang();
                        setupUI();
                    }
                }
            });
            Log.d(TAG, "Updating notif...");
            Map<String, String> params = new HashMap<>();
            params.put("_changeLanguage", "");
            params.put("newLanguage", lang);
            updateTask.setParams(params);

            showProgressDialog();
            updateTask.execute();
        }
    }

    /**
     * Sends the stored old password together with the new one. The new password is saved locally
     * and confirmed with a dialog only on success, so a failed request leaves the stored password
     * as it was.
     */
    private void newPass(final String password) {
        final PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
        // Read before the task is built, so the request carries the password that was stored when
        // the change started.
        String oldPassword = preferencesManager.getPassword();
        UpdateParamsTask updateTask = new UpdateParamsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
            @Override
            public void onCompleted(String error) {
                hideProgressDialog();
                Log.d(TAG, "Update notif error: " + error);
                if (!TextUtils.isEmpty(error)) {
                    showErrorDialog(error);
                } else {
                    preferencesManager.savePassword(password);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);

                    alertDialog.setTitle(getString(R.string.change_pass));
                    alertDialog.setMessage(getString(R.string.change_pass_ok));
                    alertDialog.setPositiveButton("Ok", null);
                    alertDialog.show();
                }
            }
        });
        Log.d(TAG, "Updating notif...");
        Map<String, String> params = new HashMap<>();
        params.put("_changePassword", "");
        params.put("oldPassword", oldPassword);
        params.put("newPassword", password);
        updateTask.setParams(params);

        showProgressDialog();
        updateTask.execute();

    }

    /**
     * Second step of the password change. It asks for the new password in a plain-text field
     * without the password variation, so the typing stays visible. Whatever is typed, empty
     * included, is passed to newPass(String).
     */
    private void newPass() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);

        alertDialog.setTitle(getString(R.string.change_pass));
        alertDialog.setMessage(getString(R.string.change_pass_desc2));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read before dismiss, and the request starts after the dialog
                        // is closed.
                        final String newPW = input.getText().toString();
                        dialog.dismiss();
                        newPass(newPW);
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Entry point of the password change, which runs changePass, then newPass(), then
     * newPass(String). The typed current password must match the stored one exactly (compareTo
     * returns 0) before the new-password dialog opens; otherwise an error dialog ends the flow.
     */
    public void changePass(View view) {
        Log.d(TAG, "Change pass");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);

        alertDialog.setTitle(getString(R.string.change_pass));
        alertDialog.setMessage(getString(R.string.change_pass_desc1));
        final EditText input = new EditText(this);
        // The password variation masks this field, unlike the new-password field in newPass().
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPW = input.getText().toString();
                        if (oldPW.compareTo(getManagerLocator().getPreferencesManager().getPassword()) == 0) {
                            newPass();
                        } else {
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(SettingsActivity.this);

                            errorDialog.setTitle(getString(R.string.change_pass));
                            errorDialog.setMessage(getString(R.string.change_pass_error1));
                            errorDialog.setPositiveButton("Ok", null);
                            errorDialog.show();
                        }
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();

    }

    /**
     * Runs after the switch state has already changed. A non-null tag marks a change made in code:
     * the tag is cleared and nothing is sent, so each tag suppresses exactly one event.
     */
    protected void onNotificationsChanged(final SwitchCompat view) {
        if (view.getTag() != null) {
            view.setTag(null);
            Log.d(TAG, "onNotificationsChanged tag enabled. RETURNING!");
            return;
        }

        Log.d(TAG, "Notif is active=" + view.isChecked());
        UpdateParamsTask updateTask = new UpdateParamsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
            @Override
            public void onCompleted(String error) {
                hideProgressDialog();
                Log.d(TAG, "Update notif error: " + error);
                if (!TextUtils.isEmpty(error)) {
                    showErrorDialog(error);
                    // The tag is set before the revert so that the reversal is swallowed by the
                    // check above rather than sending another request. For example, the user turns
                    // the switch on, "Y" is sent, an error returns, and the switch goes back off
                    // without a second request.
                    view.setTag(new Object());
                    view.setChecked(!view.isChecked());
                } else {
                    // Success stores the switch's current state, which is the value that was sent
                    // as Y or N.
                    getBaseApplication().getSettings().setNotificationsEnabled(view.isChecked());
                }
            }
        });
        Log.d(TAG, "Updating notif...");
        Map<String, String> params = new HashMap<>();
        params.put("_changeNotifications", "");
        params.put("notifications", view.isChecked() ? "Y" : "N");
        updateTask.setParams(params);

        showProgressDialog();
        updateTask.execute();

    }

}
