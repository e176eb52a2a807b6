/*
 * Abstract base that installs the layout's toolbar, with id toolbar, as the action bar. It can add
 * an up arrow that behaves like the back button. Subclasses must call ButterKnife.bind before
 * initializeToolbar, because mToolbar is injected by that call. The title stays hidden until one
 * of the setActionBarTitle methods turns it on.
 */
package es.renretro.attendciudadano.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.Bind;

import es.renretro.attendciudadano.R;

public abstract class BaseNavigationUpActivity extends BaseActivity {

    private static final String TAG = "NavigationUpActivity";

    @Bind(R.id.toolbar) Toolbar mToolbar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow pops back exactly like the back button rather than navigating to a
                // declared parent activity.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initializeToolbar() {
        initializeToolbar(true);
    }

    protected void initializeToolbar(boolean showNavigation) {
        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden at first. setActionBarTitle turns it back on when a title is
            // set.
            actionBar.setDisplayShowTitleEnabled(false);
            if (showNavigation) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    protected void setActionBarTitle(int titleResId) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(titleResId);
        }
    }

    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Unlike the title setters, this does not enable title display, so a subtitle alone may not be
     * visible.
     */
    protected void setActionBarSubTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(title);
        }
    }
}
