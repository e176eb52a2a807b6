/*
 * Fetches every issue for the map through the issue manager of the shared manager locator, passing
 * on the repository's answer unchanged, null included.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.IssueCollection;

public class FindMapIssuesTask extends BaseAsyncTask<IssueCollection> {

    public FindMapIssuesTask(Context context, BaseAsyncTaskCallback<IssueCollection> callback) {
        super(context, callback);
    }

    @Override
    protected IssueCollection run() {
        return getManagerLocator().getIssueManager().findMapIssues();
    }
}
