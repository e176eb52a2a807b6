/*
 * Lists the user's issues one page at a time in a RecyclerView and loads the next page as the user
 * scrolls to the end. Every load goes through requestPage, which runs a task for mCurrentPage with
 * this fragment as the callback; onCompleted replaces the list for page 1 and appends for later
 * pages. mIsLoading blocks scroll-triggered loads while a request is in flight. Pull-to-refresh
 * and addIssue both restart from page 1.
 */
package es.renretro.attendciudadano.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.IssueListAdapter;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindMyIssuesTask;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

public class IssueListFragment extends BaseIssueCollectionFragment implements BaseAsyncTask.BaseAsyncTaskCallback<IssueCollection> {

    private static final String TAG = "IssueListFragment";

    /**
     * Static and bound to the main looper, so the reload in addIssue runs on the UI thread
     * whichever thread calls it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Bind(R.id.recycler_list) RecyclerView mRecyclerView;
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.progress_container) View mProgressView;

    private IssueListAdapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * Zero until the first page reports its total, so no scroll-triggered load can start before
     * then.
     */
    private int mTotalPages = 0;
    private LinearLayoutManager mLayoutManager;

    int mPastVisiblesItems;
    int mVisibleItemCount;
    int mTotalItemCount;

    /**
     * Set by requestPage and cleared in onCompleted, on success or failure.
     */
    private boolean mIsLoading = false;

    public static IssueListFragment newInstance() {

        return new IssueListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_issue_list, container, false);
        ButterKnife.bind(this, result);
        init(getActivity());
        hideProgressView();
        // The first load shows a blocking dialog, while the footer progress view is shown only for
        // later pages.
        showProgressDialog();
        requestPage();
        return result;
    }

    @Override
    public void onCompleted(IssueCollection collection) {
        Log.d(TAG, "onCompleted. Collection: " + collection);
        // Every kind of progress indicator is cleared, whichever one started this load.
        hideProgress();
        if (isAdded()) {
            if (collection != null) {
                Log.d(TAG, "onCompleted. Collection size: " + collection.size());
                if (mCurrentPage == 1) {
                    mTotalPages = collection.getTotalPages();
                    mAdapter.setCollection(collection);
                } else {
                    mAdapter.addAll(collection);
                }
            } else {
                // On failure a later page is rolled back. For example, a failed page 3 resets
                // mCurrentPage to 2, so the next scroll to the end requests page 3 again.
                if (mCurrentPage != 1) {
                    mCurrentPage--;
                }
                snackbar(mRecyclerView, R.string.error_loading);
            }
        }
        // Cleared in every case so that the next load can start.
        mIsLoading = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Not needed here
    }

    @Override
    public void addIssue(Issue issue) {
        // A new issue invalidates the paging, so the list reloads from page 1 with the dialog
        // shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentPage = 1;
                showProgressDialog();
                requestPage();
            }
        });
    }

    private void requestPage() {
        mIsLoading = true;
        FindMyIssuesTask task = new FindMyIssuesTask(getActivity(), this);
        task.setCurrentPage(mCurrentPage);
        task.execute();
    }

    /**
     * Increments the page before requesting it; onCompleted undoes the increment if the page
     * fails.
     */
    private void requestNextPage() {
        showProgressView();
        mCurrentPage++;
        requestPage();
    }

    private void init(Context context) {
        mAdapter = new IssueListAdapter();
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls can reach the end of the list.
                if(dy > 0) //check for scroll down
                {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!mIsLoading)
                    {
                        // True when the last item is on screen. With 20 items, first visible
                        // position 16 and 4 children, 16 + 4 >= 20 triggers a load.
                        if ((mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount)
                        {
                            onLastItemReached();
                        }
                    }
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the page-1 path, which replaces the adapter's collection, and
                // hideProgress stops the spinner.
                mCurrentPage = 1;
                requestPage();
            }
        });
    }

    private void onLastItemReached() {
        Log.v(TAG, "Reached last recycler view item. current: " + mCurrentPage + " total: " + mTotalPages);
        // Stops at the last page. With mTotalPages 3, pages 2 and 3 are fetched, and no request is
        // made once page 3 is current.
        if (mCurrentPage < mTotalPages) {
            Log.v(TAG, "Requesting next page");
            requestNextPage();
        }
    }

    private void hideProgress() {
        hideProgressDialog();
        hideProgressView();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void hideProgressView() {
        mProgressView.setVisibility(View.GONE);
    }

    private void showProgressView() {
        mProgressView.setVisibility(View.VISIBLE);
    }
}
