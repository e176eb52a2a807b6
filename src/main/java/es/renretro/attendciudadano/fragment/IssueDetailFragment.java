/*
 * Shows one issue passed in through the fragment arguments: its subject, type, description,
 * address and image, followed by its journal. init fills the fixed views, then starts a background
 * task whose callback sorts the journal by date and inflates one row per visible entry. The user
 * can append an entry; a second task posts it, and its callback adds the row once the returned
 * date is known. Both callbacks check isAdded because they may arrive after the fragment has left
 * its activity.
 */
package es.renretro.attendciudadano.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.activity.BaseActivity;
import es.renretro.attendciudadano.activity.FullScreenImageActivity;
import es.renretro.attendciudadano.async.AddAdditionaDataTask;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindIssueAdditionaDataTask;
import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.utils.AddressUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

public class IssueDetailFragment extends BaseFragment {

    private static final String TAG = "IssueDetailFragment";

    /**
     * Bundle key under which newInstance stores the issue and init reads it back.
     */
    private static final String ARGUMENT_ISSUE = "issue";

    @Bind(R.id.subject) TextView mSubject;
    @Bind(R.id.subject_container) View mSubjectContainer;
    @Bind(R.id.description) TextView mAdditionalData;
    @Bind(R.id.additional_data_container) View mAdditionalDataContainer;
    @Bind(R.id.image) ImageView mImage;
    @Bind(R.id.address) TextView mAddress;
    @Bind(R.id.incidence_type) TextView mType;
    @Bind(R.id.journal_container) LinearLayout mJournalContainer;
    @Bind(R.id.journal_entry) EditText mJournalEntry;

    /**
     * Entry being posted by onAddJournalClicked, kept so showAddedEntry can stamp it with the date
     * returned by the task and then render it.
     */
    private JournalEntry mAddedEntry;
    /**
     * Set in init from the arguments. It stays null if the bundle had no issue, and it later
     * receives the downloaded journal.
     */
    private Issue mIssue;

    /**
     * Passes the issue as a Parcelable argument so that init can read it when the view is created.
     */
    public static IssueDetailFragment newInstance(Issue issue) {
        IssueDetailFragment result = new IssueDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_ISSUE, issue);
        result.setArguments(args);
        return result;
    }

    public Issue getIssue() {
        return mIssue;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_issue_detail, container, false);
        // Views must be bound before init, because init writes into them.
        ButterKnife.bind(this, result);
        init();
        return result;
    }

    @OnClick(R.id.add_icon)
    public void onAddJournalClicked() {
        // Blank input is ignored and no task is started.
        String text = mJournalEntry.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        showProgressDialog();

        AddAdditionaDataTask addAdditionalData = new AddAdditionaDataTask(getActivity(),
                new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
                    @Override
                    public void onCompleted(String date) {
                        showAddedEntry(date);
                    }
                });

        addAdditionalData.setIssue(mIssue);
        // The entry is created only after the empty check, and it gets its date only when the
        // reply reaches showAddedEntry.
        mAddedEntry = new JournalEntry(text);
        addAdditionalData.setJournalEntry(mAddedEntry);
        addAdditionalData.execute();
    }

    /**
     * The progress dialog is hidden first in every case. A null date means the add failed, so an
     * error dialog is shown; on success the row is appended, the keyboard is closed and the input
     * is cleared.
     */
    private void showAddedEntry(String date) {
        hideProgressDialog();
        if (!isAdded()) {
            return;
        }
        BaseActivity activity = getBaseActivity();
        if (date != null) {
            mAddedEntry.setDate(date);
            LayoutInflater inflater = LayoutInflater.from(activity);
            addJournalEntryToContainer(inflater, mAddedEntry);
            activity.hideKeyboard();
            mJournalEntry.setText("");
        } else {
            getBaseActivity().showErrorDialog(R.string.error_loading);
        }
    }

    /**
     * Replaces all journal rows. The container is emptied first so that a reload does not
     * duplicate rows, then entries are sorted oldest first by parsing dates in the form dd/MM/yyyy
     * HH:mm.
     */
    private void showAdditionalData(List<JournalEntry> data) {

        mJournalContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        data.sort(new Comparator<JournalEntry>() {
            @Override
            public int compare(JournalEntry item1, JournalEntry item2) {
                String format = "dd/MM/yyyy HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                try {
                    // If either date fails to parse, the error is logged and the pair is treated
                    // as equal.
                    return sdf.parse(item1.getDate()).compareTo(sdf.parse(item2.getDate()));
                } catch (Exception ex) {
                    Log.e(TAG, "Error: " + ex);
                }
                return 0;
            }
        });

        for (JournalEntry entry : data) {
            addJournalEntryToContainer(inflater, entry);
        }
    }

    /**
     * Wraps the filename in a temporary Issue because the full-screen viewer is started from an
     * Issue.
     */
    private void loadImage(String filename) {
        Log.d(TAG, "Loading image " + filename);
        Issue issue = new Issue();
        issue.setImage(filename);
        FullScreenImageActivity.start(getBaseActivity(), issue);
    }

    private void addJournalEntryToContainer(LayoutInflater inflater, final JournalEntry entry) {
        // Hidden entries produce no row at all.
        if (!entry.isVisible()) {
            Log.d(TAG, "Journal is not visible");
            return;
        }

        FrameLayout addition = (FrameLayout) inflater.inflate(
                R.layout.include_additional_data, mJournalContainer, false);

        TextView text = addition.findViewById(R.id.text);
        ImageView image = addition.findViewById(R.id.image);

        // INVISIBLE rather than GONE keeps the icon's space in the row when there is no image.
        image.setVisibility(TextUtils.isEmpty(entry.getImage()) ? View.INVISIBLE : View.VISIBLE);
        addition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(entry.getImage())) {
                    loadImage(entry.getImage());
                }
            }
        });

        String displayText;
        // A settings flag chooses whether the row text includes the entry's creator.
        if (getBaseApplication().getSettings().isShowDiaryCreator()) {
            displayText = entry.getDisplayTextAndCreator();
        } else {
            displayText = entry.getDisplayText();
        }

        Spannable str = new SpannableString(displayText);
        // Bolds the text up to and including the colon of the first ": ". For "Admin: ok", indexOf
        // gives 5, so the span ends at 6 and "Admin:" is bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, displayText.indexOf(": ") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(str);

        // Closing entries get their own colours and are inserted at the top, ahead of the
        // date-sorted rows; other entries are appended in the order they arrive.
        if (entry.isClosing()) {
            addition.setBackground(ContextCompat.getDrawable(inflater.getContext(),
                    R.drawable.bg_btn_0));
            text.setTextColor(ContextCompat.getColor(inflater.getContext(),
                    R.color.button_border_1));
            mJournalContainer.addView(addition, 0);
        } else {
            mJournalContainer.addView(addition);
        }
    }

    private void init() {
        // Without an attached activity there is no application, so nothing is filled in.
        AttendApplication app = getBaseApplication();
        if (app == null) {
            return;
        }
        // Settings can hide the subject and description blocks, and this is applied even when the
        // arguments carry no issue.
        if (!app.getSettings().isShowSubject()) {
            mSubjectContainer.setVisibility(View.GONE);
        }
        if (!app.getSettings().isShowDescription()) {
            mAdditionalDataContainer.setVisibility(View.GONE);
        }
        mIssue = getArguments().getParcelable(ARGUMENT_ISSUE);
        if (mIssue == null) {
            return;
        }

        mSubject.setText(mIssue.getSubject());
        mType.setText(mIssue.getType());
        mAdditionalData.setText(mIssue.getAdditionalData());

        IssueManager manager = app.getManagerLocator().getIssueManager();

        // The image opens full screen only when the issue has one, but loadIssueImage is asked to
        // fill the view either way.
        if (!TextUtils.isEmpty(mIssue.getImage())) {
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FullScreenImageActivity.start(getBaseActivity(), mIssue);
                }
            });
        }

        manager.loadIssueImage(mIssue, mImage);

        mAddress.setText(AddressUtils.getIssueAddress(app, mIssue));

        // The journal is fetched in the background and its result is handled by
        // showJournalEntries.
        FindIssueAdditionaDataTask findAdditionalData = new FindIssueAdditionaDataTask(app,
                new BaseAsyncTask.BaseAsyncTaskCallback<List<JournalEntry>>() {
                    @Override
                    public void onCompleted(List<JournalEntry> journal) {
                        showJournalEntries(journal);
                    }
                });
        findAdditionalData.setIssue(mIssue);
        findAdditionalData.execute();
    }

    /**
     * A null list means the download failed; it is only logged and no rows are drawn. A successful
     * list is also stored on the issue, so callers of getIssue see it.
     */
    private void showJournalEntries(List<JournalEntry> journal) {
        Log.v(TAG, "showJournalEntries");
        if (!isAdded()) {
            return;
        }
        if (journal != null) {
            Log.v(TAG, "Downloaded " + journal.size() +  " additional data");
            mIssue.setJournal(journal);
            showAdditionalData(journal);
        } else {
            Log.w(TAG, "Additional data cannot be downloaded");
        }
    }
}
