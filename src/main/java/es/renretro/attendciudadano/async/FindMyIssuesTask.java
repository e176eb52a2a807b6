/*
 * Fetches one page of the logged user's issues through the issue manager; the page is 1 unless
 * setCurrentPage is called before the task runs.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.IssueCollection;

public class FindMyIssuesTask extends BaseAsyncTask<IssueCollection> {

    private int mCurrentPage = 1;

    public FindMyIssuesTask(Context context, BaseAsyncTaskCallback<IssueCollection> callback) {
        super(context, callback);
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    @Override
    protected IssueCollection run() {
        return getManagerLocator().getIssueManager().findMyIssues(mCurrentPage);
    }
}
