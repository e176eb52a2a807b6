/*
 * Passes registration, password reminders, login, logout and parameter updates through to
 * UserRepository. It adds only two things: the language sent on registration, and a guard that
 * skips the login lookup when either credential is empty. Every other result is whatever the
 * repository returns.
 */
package es.renretro.attendciudadano.manager;

import android.text.TextUtils;
import android.util.Log;

import es.renretro.attendciudadano.model.User;
import es.renretro.attendciudadano.repository.UserRepository;

import java.util.Locale;
import java.util.Map;

/**
 * Manage user's authentication and registration
 */
public class UserManager {
    private static final String TAG = "UserManager";

    private UserRepository mRepo;

    public UserManager(UserRepository repo) {
        mRepo = repo;
    }

    /**
     * Register the given email through the user repository
     *
     * @param email email to register
     * @param name  user name
     * @return user registration result
     */

    public String register(String email, String name) {
        String lang = getLanguage();

        Log.v(TAG, "register. email: " + email + " name: " + name + " language: " + lang);
        return mRepo.register(email, name, lang);
    }

    /**
     * Uses the same es/ca/en whitelist as the language fallback in PreferencesManager, but reads
     * only the device locale and ignores any saved preference. Example: a de locale registers with
     * en.
     */
    private String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        Log.v(TAG, "default language: " + lang);
        if ("es".equals(lang) || "ca".equals(lang) || "en".equals(lang)) {
            return lang;
        }

        return "en";
    }

    public String rememberPassword(String email) {
        return mRepo.rememberPassword(email);
    }

    public User authorize(String user, String pass) {
        User result = null;

        // If the user name or password is null or empty, the repository is never called and the
        // method returns null, so callers must handle a null result.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            Log.w(TAG, "User name or password cannot be empty. Not authenticating");

        } else {
            result = mRepo.getByUserNameAndPassword(user, pass);
        }

        return result;
    }

    public void logout() {
        mRepo.logout();
    }

    public String updateParams(Map<String, String> params) {
        return mRepo.updateParams(params);
    }
}
