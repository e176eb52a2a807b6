/*
 * Binds an IssueCollection to a RecyclerView, giving each row an IssueViewHolder that shares the
 * application's IssueManager. setCollection replaces the list, while addAll and add change the
 * current collection in place, so setCollection must be called first. Every change triggers a full
 * notifyDataSetChanged refresh rather than per-item updates.
 */
package es.renretro.attendciudadano.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

public class IssueListAdapter extends RecyclerView.Adapter<IssueViewHolder> {
    private static final String TAG = "IssueListAdapter";

    private IssueCollection mCollection;

    public void setCollection(IssueCollection collection) {
        mCollection = collection;
        notifyDataSetChanged();
    }

    public void addAll(IssueCollection collection) {
        mCollection.addAll(collection.getIssues());
        notifyDataSetChanged();
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // The manager comes from the application object, so the context's application must be an
        // AttendApplication or this cast throws.
        AttendApplication app = (AttendApplication) parent.getContext().getApplicationContext();
        IssueManager issueManager = app.getManagerLocator().getIssueManager();

        View itemView = layoutInflater.inflate(R.layout.adapter_issue_item, parent, false);
        return new IssueViewHolder(itemView, issueManager);
    }

    @Override
    public void onBindViewHolder(IssueViewHolder holder, int position) {
        // The holder also gets the whole collection and the position, so a tap can open the detail
        // screen at this issue.
        holder.setIssue(mCollection, position, mCollection.get(position));
    }

    @Override
    public int getItemCount() {
        return mCollection != null ? mCollection.size() : 0;
    }

    public void add(Issue issue) {
        Log.v(TAG, "Adding issue");
        mCollection.push(issue);
        notifyDataSetChanged();
    }
}
