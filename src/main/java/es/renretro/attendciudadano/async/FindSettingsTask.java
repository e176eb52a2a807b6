/*
 * Reads the council's parameters from the server with a fresh SettingsRepositoryImpl on each run,
 * giving null when the request fails, answers an error code or cannot be parsed.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.repository.SettingsRepositoryImpl;

public class FindSettingsTask extends BaseAsyncTask<Settings> {

    public FindSettingsTask(Context context, BaseAsyncTaskCallback<Settings> callback) {
        super(context, callback);
    }

    @Override
    protected Settings run() {
        return new SettingsRepositoryImpl(mContext).getSettings();
    }
}
