/*
 * Loads the issue types from the issue manager on a worker thread and passes them to the callback
 * on the main thread.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.IssueTypes;

public class FindIssueTypesTask extends BaseAsyncTask<IssueTypes> {

    public FindIssueTypesTask(Context context, BaseAsyncTaskCallback<IssueTypes> callback) {
        super(context, callback);
    }

    @Override
    protected IssueTypes run() {
        return getManagerLocator().getIssueManager().findIssueTypes();
    }
}
