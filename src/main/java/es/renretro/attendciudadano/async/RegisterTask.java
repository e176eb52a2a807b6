package es.renretro.attendciudadano.async;

import android.content.Context;

/**
 * Registers a new user. The result is null on success, otherwise the error.
 */
public class RegisterTask extends BaseAsyncTask<String> {

    private String mEmail;
    private String mName;

    public RegisterTask(Context context, BaseAsyncTaskCallback<String> callback) {
        super(context, callback);
    }

    public void setUser(String email, String name) {
        mEmail = email;
        mName = name;
    }

    @Override
    protected String run() {
        return getManagerLocator().getUserManager().register(mEmail, mName);
    }
}
