package es.renretro.attendciudadano.model;

import android.text.TextUtils;

/**
 * The user of the current session, set at login and cleared at logout.
 */
public class LoggedUser {
    private static final LoggedUser sInstance = new LoggedUser();

    private User mUser;

    public static LoggedUser getInstance() {
        return sInstance;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public boolean hasUserId() {
        return mUser != null && !TextUtils.isEmpty(mUser.getId());
    }

    public String getUserId() {
        return mUser != null ? mUser.getId() : null;
    }
}
