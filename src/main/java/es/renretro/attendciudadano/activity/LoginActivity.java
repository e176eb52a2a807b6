/*
 * Logs the user in and offers registration and a password reminder by email. It shows the saved
 * account and the current settings at once, then fetches the council's settings in the background
 * and reapplies them. Login needs both fields filled. On success it saves the account and
 * password, puts the user into the LoggedUser singleton, opens the issue list and finishes.
 * Registering and the reminder share ResultCallback, which closes the progress dialog and shows
 * either the confirmation or the server's error.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindSettingsTask;
import es.renretro.attendciudadano.async.LoginTask;
import es.renretro.attendciudadano.async.RegisterTask;
import es.renretro.attendciudadano.async.RememberPasswordTask;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.model.LoggedUser;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.model.User;

/**
 * The launcher: logs the user in, and offers to register (when the council allows it) and to get
 * the password by email.
 */
public class LoginActivity extends BaseActivity {

    @Bind(R.id.app_title) TextView mAppTitle;
    @Bind(R.id.login_user) EditText mUser;
    @Bind(R.id.login_password) EditText mPassword;
    @Bind(R.id.login_register) Button mRegisterButton;

    /**
     * Clears the screens above, so that back from the login screen leaves the app.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Prefills the user field with the last saved account. The password field is not prefilled
        // here.
        mUser.setText(getManagerLocator().getPreferencesManager().getAccount());
        // Shows the application's current settings before the task answers. These are the defaults
        // until a fetch succeeds.
        showSettings(getBaseApplication().getSettings());

        // The council's parameters say whether users may register here
        new FindSettingsTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<Settings>() {
            @Override
            public void onCompleted(Settings settings) {
                // A failed fetch gives null, which leaves the earlier settings in place both in
                // the app and on screen.
                if (settings != null) {
                    getBaseApplication().setSettings(settings);
                    showSettings(settings);
                }
            }
        }).execute();
    }

    private void showSettings(Settings settings) {
        // An empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(settings.getAppTitle())) {
            mAppTitle.setText(settings.getAppTitle());
        }
        mRegisterButton.setVisibility(settings.isRegisterEnabled() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.login_button)
    public void onLoginClick() {
        // The account is trimmed but the password is kept exactly as typed, so spaces in a
        // password count.
        final String account = mUser.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showErrorDialog(R.string.error_empty_fields);
            return;
        }
        hideKeyboard();
        showProgressDialog();
        LoginTask task = new LoginTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<User>() {
            @Override
            public void onCompleted(User user) {
                hideProgressDialog();
                // A null user stands for any failed login, so every failure shows the same
                // message.
                if (user == null) {
                    showErrorDialog(R.string.error_login);
                    return;
                }
                PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
                // The credentials are saved only after a successful login, and the trimmed account
                // is what gets stored.
                preferencesManager.saveAccount(account);
                preferencesManager.savePassword(password);
                LoggedUser.getInstance().setUser(user);
                IssueCollectionActivity.start(LoginActivity.this);
                // Finishing after the issue list starts means back from the list does not return
                // to this screen.
                finish();
            }
        });
        task.setCredentials(account, password);
        task.execute();
    }

    @OnClick(R.id.login_register)
    public void onRegisterClick() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_register, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_register)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when OK is pressed and passed on to the task
                        // unchecked, even when empty.
                        String email = ((EditText) view.findViewById(R.id.register_email)).getText().toString().trim();
                        String name = ((EditText) view.findViewById(R.id.register_name)).getText().toString().trim();
                        RegisterTask task = new RegisterTask(LoginActivity.this, new ResultCallback(R.string.register_ok));
                        task.setUser(email, name);
                        showProgressDialog();
                        task.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @OnClick(R.id.login_remember)
    public void onRememberClick() {
        final EditText input = new EditText(this);
        // Asks for the email keyboard.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_remember)
                .setMessage(R.string.remember_desc)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RememberPasswordTask task = new RememberPasswordTask(LoginActivity.this,
                                new ResultCallback(R.string.remember_ok));
                        task.setEmail(input.getText().toString().trim());
                        showProgressDialog();
                        task.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows the server's error, or the given message when there is none.
     */
    private class ResultCallback implements BaseAsyncTask.BaseAsyncTaskCallback<String> {
        private int mOkMessage;

        ResultCallback(int okMessage) {
            mOkMessage = okMessage;
        }

        @Override
        public void onCompleted(String error) {
            hideProgressDialog();
            if (TextUtils.isEmpty(error)) {
                showAlertDialog(mOkMessage);
            } else {
                showErrorDialog(error);
            }
        }
    }
}
