/*
 * Sends user account requests (login, logout, option update, registration, credential reminder) to
 * the server as synchronous form-encoded POSTs. Each method builds its URL from an action path
 * with buildRequestUrl and runs the call on a client from buildHttpClient. Login returns a User
 * parsed from the body, or null. The other three requests that return a result give null on
 * success, ERROR_SERVER on a non-2xx status or an exception, or the text from bodyError when a 2xx
 * body reports an error. Logout empties the cookie store of the client's cookie handler.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.model.User;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Map;

/**
 * User repository implementation
 */
public class UserRepositoryImpl extends BaseRepository implements UserRepository {

    private static final String TAG = "UserRepository";

    /**
     * Returned for transport or status failures, so callers can tell them apart from null
     * (success) and from server messages taken out of the body.
     */
    public static final String ERROR_SERVER   = "ERROR";

    public static final String ACTION_LOGIN           = "/MobileLogon.action";
    public static final String ACTION_LOGOUT          = "/Logout.action";
    public static final String ACTION_UPDATE_PARAMS   = "/crud/MobileOptions.action";
    public static final String ACTION_REGISTER        = "/crud/Register.action";
    public static final String ACTION_SEND_CREDENTIALS = "/crud/SendCredentials.action";

    public UserRepositoryImpl(Context context) {
        super(context);
    }

    /**
     * @inheritDoc
     */
    @Override
    public User getByUserNameAndPassword( String userName, String password ) {
        // Returns a User only when the body is non-empty and starts with "OK:"; the status code is
        // not checked, so an error page with content still reaches getUser.
        Log.v(TAG, "getByUserNameAndPassword for " + userName);

        String url = buildRequestUrl(ACTION_LOGIN);

        // The profile and originCall fields carry fixed values next to the credentials.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("profile", "00")
                .add("userName", userName)
                .add("password", password)
                .add("originCall", "061")
                .build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = null;
        try {
            OkHttpClient httpClient = buildHttpClient();

            Call call = httpClient.newCall(request);
            response = call.execute();

            // string() consumes the body, so it is read once here and reused by the logging and
            // getUser.
            String body = response.body().string();
            Log.d(TAG, "Received login response body: " + body);
            if ( TextUtils.isEmpty(body) ) {
                Log.w(TAG, "Received empty response body");
            } else {
                Headers responseHeaders = response.headers();
                Headers requestHeaders = request.headers();
                for (String responseHeaderName : responseHeaders.names()) {
                    Log.d(TAG, "Found response header " + responseHeaderName + " with value " + responseHeaders.get(responseHeaderName));
                }
                for (String requestHeaderName : requestHeaders.names()) {
                    Log.d(TAG, "Found request header " + requestHeaderName + " with value " + requestHeaders.get(requestHeaderName));
                }
                // The cast needs the client's handler to be a CookieManager; any other type
                // throws, the catch logs it and the method returns null.
                CookieManager cookieManager = (CookieManager) httpClient.getCookieHandler();
                for(HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
                    Log.d(TAG, "Cookie: " + cookie.toString());
                }
                return getUser(body);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while authenticating user: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void logout() {
        // Has no return value; failures are only logged.
        Log.v(TAG, "logout");

        String url = buildRequestUrl(ACTION_LOGOUT);

        RequestBody requestBody = new FormEncodingBuilder()
                .build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = null;
        try {
            OkHttpClient httpClient = buildHttpClient();

            Call call = httpClient.newCall(request);
            response = call.execute();
            // The body is not needed, so it is closed at once to free the connection.
            response.body().close();
            if (response.isSuccessful() == false) {
                Log.w(TAG, "Cannot do logout. Response not sucess");
            }
            Headers responseHeaders = response.headers();
            for (String responseHeaderName : responseHeaders.names()) {
                Log.d(TAG, "Found header " + responseHeaderName + " with value " + responseHeaders.get(responseHeaderName));
            }
            CookieManager cookieManager = (CookieManager) httpClient.getCookieHandler();
            for(HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
                Log.d(TAG, "Cookie: " + cookie.toString());
            }
            // Runs whatever the status code is; only an exception thrown earlier leaves the stored
            // cookies in place.
            cookieManager.getCookieStore().removeAll();
        } catch (Exception e) {
            Log.e(TAG, "Error while requesting logout", e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String updateParams( Map<String, String> params ) {
        // Returns null on success.
        Log.v(TAG, "update params: " + params);

        // The current time in milliseconds is appended, so each request URL differs from the
        // previous one.
        String url = buildRequestUrl(ACTION_UPDATE_PARAMS) + "?ts=" + System.currentTimeMillis();

        FormEncodingBuilder builder = new FormEncodingBuilder();

        // The form is built before the try block, so an exception while adding a field reaches the
        // caller instead of turning into ERROR_SERVER.
        for (String key : params.keySet()) {
            Log.d(TAG, "Adding " + key + " with value " + params.get(key));
            builder.add(key, params.get(key));
        }
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = null;
        try {
            OkHttpClient httpClient = buildHttpClient();

            Call call = httpClient.newCall(request);
            response = call.execute();

            if (response.isSuccessful() == false) {
                Log.w(TAG, "Cannot update params. Response not sucess");
                response.body().close();
                return ERROR_SERVER;
            } else {
                String body = response.body().string();
                debug(body);

                // A 2xx response can still report a failure in its body; in that case the
                // extracted message is returned instead of null.
                if (bodyContainsError(body)) {
                    return bodyError(body);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while requesting registration", e);
            return ERROR_SERVER;
        }

        // Reached only for a 2xx response whose body has no error marker.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String register( String email, String name, String language ) {
        // Posts name, email and language with an empty _sendMobile field; the return rules are the
        // same as for updateParams.
        Log.v(TAG, "register");

        String url = buildRequestUrl(ACTION_REGISTER);

        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("_sendMobile", "")
                .add("entity.firstname", name)
                .add("entity.email", email)
                .add("language", language);
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = null;
        try {
            OkHttpClient httpClient = buildHttpClient();

            Call call = httpClient.newCall(request);
            response = call.execute();
            if (response.isSuccessful() == false) {
                Log.w(TAG, "Cannot do registration. Response not sucess");
                response.body().close();
                return ERROR_SERVER;
            } else {
                String body = response.body().string();
                debug(body);

                if (bodyContainsError(body)) {
                    return bodyError(body);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while requesting registration", e);
            return ERROR_SERVER;
        }

        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String rememberPassword( String email ) {
        // Posts the email with an empty _sendCredentialsMobile field; it returns null,
        // ERROR_SERVER or the body error message under the same rules as register.
        Log.v(TAG, "rememberPassword");

        String url = buildRequestUrl(ACTION_SEND_CREDENTIALS);

        FormEncodingBuilder builder = new FormEncodingBuilder()
                .add("_sendCredentialsMobile", "")
                .add("entity.email", email);
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = null;
        try {
            OkHttpClient httpClient = buildHttpClient();

            Call call = httpClient.newCall(request);
            response = call.execute();
            if (response.isSuccessful() == false) {
                Log.w(TAG, "Cannot do remember password. Response not sucess");
                response.body().close();
                return ERROR_SERVER;
            } else {
                String body = response.body().string();
                debug(body);

                if (bodyContainsError(body)) {
                    return bodyError(body);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while requesting remember password", e);
            return ERROR_SERVER;
        }

        return null;
    }

    /**
     * For "OK:42" the split gives ["OK", "42"] and User("42") is returned; for "OK:42:x" the id is
     * still "42". A bare "OK:" splits to one element, so index 1 throws, and the caller's catch
     * turns that into null. The error.jsp branch and the fallback both return null and differ only
     * in logging.
     */
    private User getUser(String responseBody) {
        Log.d(TAG, "Looking user in " + responseBody);
        if (responseBody.startsWith("OK:")) {
            String userId = responseBody.split(":")[1];
            return new User(userId);
        } else if (responseBody.indexOf("error.jsp") != -1) {
            return null;
        }
        Log.d(TAG, "Received invalid user response: " + responseBody);
        return null;
    }
}
