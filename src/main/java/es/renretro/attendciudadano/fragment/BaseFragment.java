/*
 * Gives fragments null-tolerant access to their hosting BaseActivity and its application, and
 * forwards snackbar and progress-dialog calls to that activity. Each helper looks the activity up
 * again on every call, so while the fragment is detached the getters return null and the UI
 * helpers do nothing.
 */
package es.renretro.attendciudadano.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.activity.BaseActivity;

public class BaseFragment extends Fragment {

    /**
     * Requires the host to be a BaseActivity, because any other FragmentActivity makes the cast
     * throw ClassCastException. Returns null before attach and after detach.
     */
    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        BaseActivity result = null;
        if (activity != null) {
            result = (BaseActivity)activity;
        }
        return result;
    }

    protected AttendApplication getBaseApplication() {
        AttendApplication result = null;
        BaseActivity act = getBaseActivity();
        if (act != null) {
            result = act.getBaseApplication();
        }
        return result;
    }

    protected void snackbar(View view, int messageId) {
        BaseActivity act  = getBaseActivity();
        if (act != null) {
            act.snackbar(view, messageId);
        }
    }

    protected void showProgressDialog() {
        BaseActivity act = getBaseActivity();
        if (act != null) {
            act.showProgressDialog();
        }
    }

    protected void hideProgressDialog() {
        BaseActivity act = getBaseActivity();
        if (act != null) {
            act.hideProgressDialog();
        }
    }
}
