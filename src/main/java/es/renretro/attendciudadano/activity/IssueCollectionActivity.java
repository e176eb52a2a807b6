/*
 * Main screen after login. A TabPagerAdapter holds a list tab and a map tab, whose titles come
 * from the settings when set and from string resources otherwise. The add button starts
 * AddIssueActivity with request code 3, and a returned issue is handed to the adapter. Location
 * updates are also forwarded to the adapter. The menu offers settings, info and logout. Logout
 * runs a LogoutTask behind a progress dialog, then flushes the issue manager and opens the login
 * screen.
 */
package es.renretro.attendciudadano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.TabPagerAdapter;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.LogoutTask;
import es.renretro.attendciudadano.fragment.IssueListFragment;
import es.renretro.attendciudadano.fragment.IssueMapFragment;
import es.renretro.attendciudadano.model.Issue;

/**
 * <p/>
 * An activity to show the list of incidences. The list can contain two different sets of incidences:
 * the user's incidences or the city incidences which are showed in a tab or another.
 */
public class IssueCollectionActivity extends LocationAwareActivity {

    private static final String TAG = "IssueCollectionActivity";
    @Bind(R.id.pager) ViewPager mPager;
    @Bind(R.id.tab_layout) TabLayout mTabLayout;
    @Bind(R.id.add_button) Button mAddButton;
    private TabPagerAdapter mAdapter;
    /**
     * Language that was active when onCreate ran. onResume compares against it to detect a change
     * made in settings.
     */
    private String currentLang;


    public static void start(Context context) {
        final Intent intent = new Intent(context, IssueCollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_collection);
        ButterKnife.bind(this);
        currentLang = getManagerLocator().getPreferencesManager().getApplicationLanguage();
        // false means no up arrow, since this screen is the starting point after login.
        initializeToolbar(false);
        initializeTabs();
    }

    @Override
    protected void onPause() {
        // Hides any progress dialog, for example one left by logout, before the activity leaves
        // the foreground.
        hideProgressDialog();
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult. requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Request code 3 matches onAddIssueButtonClicked. Only a successful result carrying an
        // issue is added to the tabs.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK &&
                data != null && data.hasExtra(AddIssueActivity.EXTRA_ADDED_ISSUE)) {
            Issue issue = data.getParcelableExtra(AddIssueActivity.EXTRA_ADDED_ISSUE);
            Log.v(TAG, "data has extra. Issue != null: " + (issue != null));
            if (issue != null) {
                mAdapter.addIssue(issue);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // All three menu resources are inflated into the same menu, so settings, info and logout
        // appear together.
        inflater.inflate(R.menu.menu_settings, menu);
        inflater.inflate(R.menu.menu_info, menu);
        inflater.inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                SettingsActivity.start(this);
                return true;
            case R.id.action_logout:
                logout();
                return true;
            case R.id.action_info:
                InfoActivity.start(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        String cl = getManagerLocator().getPreferencesManager().getApplicationLanguage();
        // currentLang is never updated, so after one language change this refresh repeats on every
        // later resume. Only the add button text and the tab titles are refreshed.
        if (!cl.equals(currentLang)) {
            Log.d(TAG, "*********** RELOAD!");
            mAddButton.setText(getString(R.string.issue_collection_add_incidence));

            String myTicketsTitle = getString(R.string.issue_collection_my_issues);
            String allTicketsTitle = getString(R.string.issue_collection_all_issues);
            // Same rule as initializeTabs: a non-empty title from the settings overrides the
            // string resource.
            if (getBaseApplication().getSettings() != null) {
                if (!TextUtils.isEmpty(getBaseApplication().getSettings().getMyTicketsTitle())) {
                    myTicketsTitle = getBaseApplication().getSettings().getMyTicketsTitle();
                }
                if (!TextUtils.isEmpty(getBaseApplication().getSettings().getAllTicketsTitle())) {
                    allTicketsTitle = getBaseApplication().getSettings().getAllTicketsTitle();
                }
            }
            // Indexes 0 and 1 rely on the order of addFragment calls in initializeTabs.
            mTabLayout.getTabAt(0).setText(myTicketsTitle);
            mTabLayout.getTabAt(1).setText(allTicketsTitle);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }

    }

    @OnClick(R.id.add_button)
    public void onAddIssueButtonClicked() {
        AddIssueActivity.startForResult(this, 3);
    }


    private void initializeTabs() {
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());

        String myTicketsTitle = getString(R.string.issue_collection_my_issues);
        String allTicketsTitle = getString(R.string.issue_collection_all_issues);

        if (getBaseApplication().getSettings() != null) {
            if (!TextUtils.isEmpty(getBaseApplication().getSettings().getMyTicketsTitle())) {
                myTicketsTitle = getBaseApplication().getSettings().getMyTicketsTitle();
            }
            if (!TextUtils.isEmpty(getBaseApplication().getSettings().getAllTicketsTitle())) {
                allTicketsTitle = getBaseApplication().getSettings().getAllTicketsTitle();
            }
        }

        // Order matters: the list fragment becomes tab 0 and the map fragment becomes tab 1.
        mAdapter.addFragment(IssueListFragment.newInstance(), myTicketsTitle);
        mAdapter.addFragment(IssueMapFragment.newInstance(), allTicketsTitle);
        mPager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the tabs and
        // pages in step.
        mTabLayout.setupWithViewPager(mPager);
    }


    private void logout() {
        // The progress dialog stays up until the task's callback runs.
        showProgressDialog();
        new LogoutTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                hideProgressDialog();
                getManagerLocator().getIssueManager().flush();
                LoginActivity.start(IssueCollectionActivity.this);
            }
        }).execute();
    }


    @Override
    public void onLocationChanged(Location location) {
        // Forwards every fix to the adapter, which onCreate created before any update can arrive.
        mAdapter.onLocationChanged(location);
    }
}
