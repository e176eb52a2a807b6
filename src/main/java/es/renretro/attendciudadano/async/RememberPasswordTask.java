package es.renretro.attendciudadano.async;

import android.content.Context;

/**
 * Asks the server to mail the user's credentials. The result is null on success, otherwise the
 * error.
 */
public class RememberPasswordTask extends BaseAsyncTask<String> {

    private String mEmail;

    public RememberPasswordTask(Context context, BaseAsyncTaskCallback<String> callback) {
        super(context, callback);
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    protected String run() {
        return getManagerLocator().getUserManager().rememberPassword(mEmail);
    }
}
