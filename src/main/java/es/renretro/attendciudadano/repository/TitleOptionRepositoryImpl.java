/*
 * Gets title options with a synchronous GET to the title action on the server. The URL comes from
 * buildRequestUrl and the client from buildHttpClient, and the XML body is handed to
 * TitleOptionParser. Any failure, HTTP or exception, ends in a null return.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.repository.parser.TitleOptionParser;

public class TitleOptionRepositoryImpl extends BaseRepository implements TitleOptionRepository {

    public static final String ACTION_GET_TITLE           = "/MobileTitle.action?clazz=attend.entity.Parameter";

    public TitleOptionRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public String[] getTitleOptions() {
        String url = buildRequestUrl(ACTION_GET_TITLE);

        Request request = new Request.Builder().url(url).build();

        Response response = null;
        try {
            Call call = buildHttpClient().newCall(request);
            response = call.execute();
            // Only a 2xx response is parsed; string() reads the whole body and consumes it.
            if ( response.isSuccessful() ) {
                Log.v(TAG, "Gettingtitle options");
                String xml = response.body().string();
                debug(xml);
                return new TitleOptionParser().parse(xml);
            } else {
                Log.w(TAG, "getAll. Received " + response.code() + " response code");
                // The unused body is closed so the connection is released.
                response.body().close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while retrieving title options", e);
        }
        // Null means either a non-success status or an exception, including a parser failure.
        return null;
    }
}
