/*
 * Fetches the journal entries of the issue passed to setIssue before execute. The issue manager
 * does the work on the worker thread, and the callback receives the list it returns.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.JournalEntry;

import java.util.List;

/**
 * Downloads an issue's journal.
 */
public class FindIssueAdditionaDataTask extends BaseAsyncTask<List<JournalEntry>> {

    private Issue mIssue;

    public FindIssueAdditionaDataTask(Context context, BaseAsyncTaskCallback<List<JournalEntry>> callback) {
        super(context, callback);
    }

    public void setIssue(Issue issue) {
        mIssue = issue;
    }

    @Override
    protected List<JournalEntry> run() {
        return getManagerLocator().getIssueManager().findJournal(mIssue);
    }
}
