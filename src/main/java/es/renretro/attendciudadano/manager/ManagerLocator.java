/*
 * Builds each manager once in the constructor and hands out the same instances on every call, so
 * all callers share one user manager and one issue manager.
 */
package es.renretro.attendciudadano.manager;

import android.content.Context;

import es.renretro.attendciudadano.repository.IssueRepositoryImpl;
import es.renretro.attendciudadano.repository.UserRepositoryImpl;

/**
 * Creates the managers once and hands them to whoever asks.
 */
public class ManagerLocator {

    private PreferencesManager mPreferencesManager;
    private UserManager mUserManager;
    private IssueManager mIssueManager;

    public ManagerLocator(Context context) {
        mPreferencesManager = new PreferencesManager(context);
        mUserManager = new UserManager(new UserRepositoryImpl(context));
        IssueRepositoryImpl issueRepository = new IssueRepositoryImpl(context);
        // The issue manager gets the repositories' shared HTTP client, so its picture downloads
        // send the same session cookie as the issue requests.
        mIssueManager = new IssueManager(issueRepository, issueRepository.buildHttpClient());
    }

    public PreferencesManager getPreferencesManager() {
        return mPreferencesManager;
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public IssueManager getIssueManager() {
        return mIssueManager;
    }
}
