package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.JournalEntry;

/**
 * Adds an entry to an issue's journal. The result is the entry's date, or null when it was not
 * added.
 */
public class AddAdditionaDataTask extends BaseAsyncTask<String> {

    private Issue mIssue;
    private JournalEntry mJournalEntry;

    public AddAdditionaDataTask(Context context, BaseAsyncTaskCallback<String> callback) {
        super(context, callback);
    }

    public void setIssue(Issue issue) {
        mIssue = issue;
    }

    public void setJournalEntry(JournalEntry journalEntry) {
        mJournalEntry = journalEntry;
    }

    @Override
    protected String run() {
        return getManagerLocator().getIssueManager().addJournalEntry(mIssue, mJournalEntry);
    }
}
