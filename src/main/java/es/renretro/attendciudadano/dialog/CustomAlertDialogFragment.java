/*
 * Shows a message under a title with one OK button, keeping both texts in the fragment's arguments
 * so they are still there when the system re-creates the dialog.
 */
package es.renretro.attendciudadano.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import es.renretro.attendciudadano.R;

/**
 * A message with a title and an OK button that closes it.
 */
public class CustomAlertDialogFragment extends DialogFragment {

    /**
     * Argument keys: newInstance writes them and onCreateDialog reads them back, so both must use
     * these same constants.
     */
    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_MESSAGE = "message";

    public static CustomAlertDialogFragment newInstance(String title, String message) {
        CustomAlertDialogFragment fragment = new CustomAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null listener the OK button only closes the dialog.
        return new AlertDialog.Builder(getActivity(), R.style.AttendThemeDialog)
                .setTitle(getArguments().getString(ARGUMENT_TITLE))
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
