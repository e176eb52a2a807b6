package es.renretro.attendciudadano.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.repository.IssueRepository;

import java.util.List;

/**
 * Finds and reports issues through the issue repository and loads their pictures with a Picasso
 * that fetches through the session's HTTP client.
 */
public class IssueManager {

    private IssueRepository mRepo;
    private OkHttpClient mHttpClient;
    /**
     * Built on first use; its memory cache holds the session's pictures until flush.
     */
    private Picasso mPicasso;

    public IssueManager(IssueRepository repo, OkHttpClient httpClient) {
        mRepo = repo;
        mHttpClient = httpClient;
    }

    public IssueCollection findMyIssues(int page) {
        return mRepo.findMyIssues(page);
    }

    public IssueCollection findMapIssues() {
        return mRepo.findMapIssues();
    }

    public IssueTypes findIssueTypes() {
        return mRepo.findIssueTypes();
    }

    public List<JournalEntry> findJournal(Issue issue) {
        return mRepo.findJournal(issue);
    }

    public String addJournalEntry(Issue issue, JournalEntry entry) {
        return mRepo.addJournalEntry(issue, entry);
    }

    public Issue addIssue(Issue issue, String address, String imagePath) {
        return mRepo.addIssue(issue, address, imagePath);
    }

    /**
     * The picture's URL with its query started, so callers may append "&thumbnail=true".
     */
    public String getImageUrl(Issue issue) {
        return mRepo.getImageUrl(issue);
    }

    public synchronized Picasso getPicasso(Context context) {
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(mHttpClient))
                    .build();
        }
        return mPicasso;
    }

    /**
     * The issue detail: the whole picture, cropped to the view.
     */
    public void loadIssueImage(Issue issue, ImageView view) {
        loadIssueImage(issue, view, false, false, true);
    }

    /**
     * The full-screen picture: the whole picture, fitted inside the view.
     */
    public void loadNotCropIssueImage(Issue issue, ImageView view) {
        loadIssueImage(issue, view, false, false, false);
    }

    /**
     * An issue without a picture shows the "no image" picture, which is also the placeholder and
     * the error image.
     *
     * @param rounded   oval picture, as in the list rows
     * @param thumbnail the server's small version instead of the whole picture
     * @param crop      fills the view cropping the picture; otherwise it fits inside the view
     */
    public void loadIssueImage(Issue issue, ImageView view, boolean rounded, boolean thumbnail, boolean crop) {
        if (TextUtils.isEmpty(issue.getImage())) {
            getPicasso(view.getContext()).cancelRequest(view);
            view.setImageResource(R.drawable.sin_imagen);
            return;
        }
        String url = getImageUrl(issue) + (thumbnail ? "&thumbnail=true" : "");
        RequestCreator request = getPicasso(view.getContext()).load(url)
                .placeholder(R.drawable.sin_imagen)
                .error(R.drawable.sin_imagen)
                .fit();
        if (crop) {
            request.centerCrop();
        } else {
            request.centerInside();
        }
        if (rounded) {
            request.transform(new RoundedTransformationBuilder().oval(true).build());
        }
        request.into(view);
    }

    /**
     * Drops the pictures kept for the session, so the next user fetches with their own session.
     */
    public synchronized void flush() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
    }
}
