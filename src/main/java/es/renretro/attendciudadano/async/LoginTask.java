package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.model.User;
import es.renretro.attendciudadano.repository.SettingsRepositoryImpl;

/**
 * Logs in and, once the session exists, loads the user's settings into the application. The result
 * is the user, or null when the login failed.
 */
public class LoginTask extends BaseAsyncTask<User> {

    private String mUserName;
    private String mPassword;

    public LoginTask(Context context, BaseAsyncTaskCallback<User> callback) {
        super(context, callback);
    }

    public void setCredentials(String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected User run() {
        User user = getManagerLocator().getUserManager().authorize(mUserName, mPassword);
        if (user != null) {
            Settings settings = new SettingsRepositoryImpl(mContext).getSettings();
            if (settings != null) {
                ((AttendApplication) mContext).setSettings(settings);
            }
        }
        return user;
    }
}
