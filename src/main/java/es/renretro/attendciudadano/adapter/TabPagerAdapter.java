package es.renretro.attendciudadano.adapter;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.renretro.attendciudadano.fragment.BaseIssueCollectionFragment;
import es.renretro.attendciudadano.model.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the issue collection screen, in the order they are added, each with its title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<BaseIssueCollectionFragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(BaseIssueCollectionFragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Only tabs that have been shown get it; the others load the issue with their first page.
     */
    public void addIssue(Issue issue) {
        for (BaseIssueCollectionFragment fragment : mFragments) {
            if (fragment.isAdded()) {
                fragment.addIssue(issue);
            }
        }
    }

    public void onLocationChanged(Location location) {
        for (BaseIssueCollectionFragment fragment : mFragments) {
            if (fragment.isAdded()) {
                fragment.onLocationChanged(location);
            }
        }
    }

    public void onDestroy() {
        mFragments.clear();
        mTitles.clear();
    }
}
