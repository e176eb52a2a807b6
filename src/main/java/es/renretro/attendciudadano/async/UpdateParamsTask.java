package es.renretro.attendciudadano.async;

import android.content.Context;

import java.util.Map;

/**
 * Sends the user's options to the server. The result is null on success, otherwise the error.
 */
public class UpdateParamsTask extends BaseAsyncTask<String> {

    private Map<String, String> mParams;

    public UpdateParamsTask(Context context, BaseAsyncTaskCallback<String> callback) {
        super(context, callback);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    protected String run() {
        return getManagerLocator().getUserManager().updateParams(mParams);
    }
}
