/*
 * Keeps HTTP cookies across restarts of the app. The JDK's in-memory store does all the matching,
 * and every change is written through to a private preferences file, each cookie serialized as
 * SerializableHttpCookie and then Base64-encoded. The constructor reloads that file into memory,
 * so a store built later sees the cookies of an earlier session, such as the login cookie. Every
 * public method is synchronized, so a change and the file rewrite it triggers never interleave
 * with another call.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A cookie store that keeps its cookies in the preferences, as SerializableHttpCookie, so that
 * they outlive the app's process. The matching itself is the JDK's in-memory store's.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String TAG = "PersistentCookieStore";
    private static final String PREFS_FILE = "attend.cookies";

    private CookieStore mStore = new CookieManager().getCookieStore();
    private SharedPreferences mPreferences;

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Restored cookies are added without a URI. Unreadable or expired ones are left out of
        // memory, so the next save drops them from the file.
        for (Object value : mPreferences.getAll().values()) {
            HttpCookie cookie = decode((String) value);
            if (cookie != null && !cookie.hasExpired()) {
                mStore.add(null, cookie);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // Each change rewrites the whole file; reads touch only memory.
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = mStore.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = mStore.removeAll();
        save();
        return removed;
    }

    private void save() {
        // Clearing first makes removed cookies disappear from the file. The key joins domain, path
        // and name, so a cookie named S on path / of domain d is stored under "d|/|S".
        SharedPreferences.Editor editor = mPreferences.edit().clear();
        for (HttpCookie cookie : mStore.getCookies()) {
            editor.putString(cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName(), encode(cookie));
        }
        // commit writes synchronously, so the file is up to date by the time the change returns.
        editor.commit();
    }

    static String encode(HttpCookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookie(cookie));
            out.close();
            // NO_WRAP keeps the value on one line, and decode must use the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "Cannot save cookie " + cookie, e);
            return null;
        }
    }

    static HttpCookie decode(String value) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            // Any failure, from bad Base64 to an unreadable object, gives null, which the
            // constructor skips.
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read saved cookie", e);
            return null;
        }
    }
}
