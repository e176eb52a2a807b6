/*
 * Receives a parcelled IssueCollection and a start index through its intent and pages through them
 * with IssueDetailPagerAdapter. start packs both extras, and onCreate reads them back under the
 * same keys.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.IssueDetailPagerAdapter;
import es.renretro.attendciudadano.model.IssueCollection;

/**
 * Pages through the details of a collection of issues, opened at the one tapped.
 */
public class IssueDetailActivity extends BaseNavigationUpActivity {

    private static final String EXTRA_COLLECTION = "collection";
    private static final String EXTRA_POSITION = "position";

    @Bind(R.id.pager) ViewPager mPager;

    /**
     * The collection travels as a Parcelable extra, so it arrives as a copy rebuilt from the
     * parcel.
     */
    public static void start(Context context, IssueCollection collection, int position) {
        final Intent intent = new Intent(context, IssueDetailActivity.class);
        intent.putExtra(EXTRA_COLLECTION, collection);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_detail);
        ButterKnife.bind(this);
        initializeToolbar();

        IssueDetailPagerAdapter adapter = new IssueDetailPagerAdapter(getSupportFragmentManager());
        adapter.setCollection((IssueCollection) getIntent().getParcelableExtra(EXTRA_COLLECTION));
        adapter.notifyDataSetChanged();
        mPager.setAdapter(adapter);
        // The position defaults to 0 when it is missing. The adapter is set first so that the
        // index refers to its pages.
        mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}
