package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import es.renretro.attendciudadano.R;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

/**
 * Base of the repositories that talk to the council's server, whose address is the server_url
 * setting.
 */
public class BaseRepository {

    private static final String TAG = "BaseRepository";

    /**
     * The server answers an error as its error.jsp page, the message in this paragraph.
     */
    private static final String ERROR_PAGE = "error.jsp";
    private static final String ERROR_START = "<p class=\"error\">";
    private static final String ERROR_END = "</p>";

    /**
     * One client, and so one cookie store, for the whole app: the session cookie set at login goes
     * with every later request.
     */
    private static OkHttpClient sHttpClient;
    private static Context sHttpClientContext;

    protected Context mContext;
    private String mBaseUrl;

    public BaseRepository(Context context) {
        mContext = context.getApplicationContext();
        mBaseUrl = mContext.getString(R.string.server_url);
    }

    protected String buildRequestUrl(String action) {
        return mBaseUrl + action;
    }

    public OkHttpClient buildHttpClient() {
        synchronized (BaseRepository.class) {
            if (sHttpClient == null || sHttpClientContext != mContext) {
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(20, TimeUnit.SECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(mContext),
                        CookiePolicy.ACCEPT_ORIGINAL_SERVER));
                sHttpClient = client;
                sHttpClientContext = mContext;
            }
            return sHttpClient;
        }
    }

    protected void debug(String body) {
        Log.d(TAG, "Response body: " + body);
    }

    protected boolean bodyContainsError(String body) {
        return body != null && body.contains(ERROR_PAGE);
    }

    /**
     * The message of an error page, or UserRepositoryImpl.ERROR_SERVER when it has none.
     */
    protected String bodyError(String body) {
        int start = body.indexOf(ERROR_START);
        int end = start < 0 ? -1 : body.indexOf(ERROR_END, start);
        if (end < 0) {
            return UserRepositoryImpl.ERROR_SERVER;
        }
        return Html.fromHtml(body.substring(start + ERROR_START.length(), end)).toString().trim();
    }
}
