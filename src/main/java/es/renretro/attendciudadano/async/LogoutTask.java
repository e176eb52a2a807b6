package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.LoggedUser;

/**
 * Ends the session on the server and forgets the logged user.
 */
public class LogoutTask extends BaseAsyncTask<Boolean> {

    public LogoutTask(Context context, BaseAsyncTaskCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    protected Boolean run() {
        getManagerLocator().getUserManager().logout();
        LoggedUser.getInstance().setUser(null);
        return Boolean.TRUE;
    }
}
