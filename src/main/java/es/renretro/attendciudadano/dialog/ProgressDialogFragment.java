/*
 * Shows a spinner dialog built with the fragment's theme, using the loading-data text as both
 * title and message.
 */
package es.renretro.attendciudadano.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import es.renretro.attendciudadano.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so back presses and outside taps can't close
        // it. The caller must dismiss it when loading ends.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(),getTheme());
        progressDialog.setTitle(getString(R.string.info_loading_data));
        progressDialog.setMessage(getString(R.string.info_loading_data));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }
}
