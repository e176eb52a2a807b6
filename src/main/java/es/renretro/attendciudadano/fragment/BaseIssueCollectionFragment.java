package es.renretro.attendciudadano.fragment;

import android.location.Location;

import es.renretro.attendciudadano.model.Issue;

/**
 * A tab of the issue collection screen, told of location fixes and of newly reported issues.
 */
public abstract class BaseIssueCollectionFragment extends BaseFragment {

    public abstract void onLocationChanged(Location location);

    public abstract void addIssue(Issue issue);
}
