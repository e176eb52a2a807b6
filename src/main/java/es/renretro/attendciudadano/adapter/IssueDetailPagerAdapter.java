/*
 * Turns an IssueCollection into pager pages, one IssueDetailFragment per issue, each built from
 * the issue at that page's position. The collection is held by reference and replaced through
 * setCollection.
 */
package es.renretro.attendciudadano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import es.renretro.attendciudadano.fragment.IssueDetailFragment;
import es.renretro.attendciudadano.model.IssueCollection;

public class IssueDetailPagerAdapter extends FragmentStatePagerAdapter {
    private IssueCollection mCollection;

    public IssueDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IssueDetailFragment.newInstance(mCollection.get(position));
    }

    @Override
    public int getCount() {
        // A null collection reports zero pages, so the pager requests no items before
        // setCollection is called.
        return mCollection != null ? mCollection.size() : 0;
    }

    public void setCollection(IssueCollection collection) {
        mCollection = collection;
    }

    public IssueCollection getCollection() {
        return mCollection;
    }
}
