/*
 * Shows one issue as a list row. setIssue fills the text views, asks the shared IssueManager to
 * load the issue image, and makes a tap open IssueDetailActivity at the row's position. The
 * constructor binds the views, so they are ready before setIssue runs.
 */
package es.renretro.attendciudadano.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.activity.IssueDetailActivity;
import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

public class IssueViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "IssueViewHolder";

    TextView mTitle;
    ImageView mImage;
    TextView mStatus;
    TextView mType;
    TextView mDate;
    TextView mTicketNumber;

    private IssueManager mManager;

    private View mItemView;


    public IssueViewHolder(View itemView, IssueManager manager) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mManager = manager;
        mItemView = itemView;
    }

    public void setIssue(final IssueCollection collection, final int position, final Issue issue) {
        if (issue != null) {
            mTitle.setText(issue.getSubject());
            mStatus.setText(issue.getStatus());
            mType.setText(issue.getType());
            // Example: an issue with id 1234 shows "Nº: 1234".
            mTicketNumber.setText("Nº: " + issue.getId());
            mDate.setText(issue.getDate());

            mManager.loadIssueImage(issue, mImage, true, true, true);

            // The listener is replaced on each bind, so a reused holder opens the issue it shows
            // now, not an earlier one.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IssueDetailActivity.start(mTitle.getContext(), collection, position);
                }
            });
        } else {
            Log.w(TAG, "Issue cannot be null");
            // A null issue clears the listener but leaves the previous texts and image in place.
            mItemView.setOnClickListener(null);
        }
    }
}
