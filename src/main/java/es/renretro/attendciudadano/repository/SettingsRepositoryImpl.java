/*
 * Fetches the council's parameters with a GET on ACTION_GET_PARAMETERS through the client shared
 * by the repositories, so a logged user's session cookie goes along, and hands the XML body to
 * SettingsParser.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.repository.parser.SettingsParser;

public class SettingsRepositoryImpl extends BaseRepository implements SettingsRepository {

    public static final String ACTION_GET_PARAMETERS = "/MobileParameters.action?clazz=attend.entity.Parameter";

    public SettingsRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Settings getSettings() {
        Request request = new Request.Builder().url(buildRequestUrl(ACTION_GET_PARAMETERS)).build();
        try {
            Response response = buildHttpClient().newCall(request).execute();
            // An error status is logged and gives null; exceptions from the call or from the
            // parser also end in null.
            if (response.isSuccessful()) {
                String xml = response.body().string();
                debug(xml);
                return new SettingsParser().parse(xml);
            }
            Log.w(TAG, "getSettings. Received " + response.code() + " response code");
        } catch (Exception e) {
            Log.e(TAG, "Error while retrieving settings", e);
        }
        return null;
    }
}
