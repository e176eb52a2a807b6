/*
 * Asks whether to add a picture from the camera or from storage. The dialog has a custom view with
 * two buttons, plus a negative button that only closes it. Each picture button dismisses the
 * dialog, then calls the matching public method, which logs the choice and forwards it to the
 * delegate set through setDelegate. With no delegate set, a choice is logged and otherwise
 * ignored.
 */
package es.renretro.attendciudadano.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import es.renretro.attendciudadano.R;

public class AddPictureDialogFragment extends DialogFragment {
    private static final String TAG = "AddPictureDialog";

    /**
     * Kept only in this field, so a fragment rebuilt by the system starts with no delegate until
     * setDelegate is called again.
     */
    private PictureDialogDelegate delegate;

    public interface PictureDialogDelegate {
        void onDiskSelected();
        void onCameraSelected();
    }

    public static AddPictureDialogFragment newInstance() {
        return new AddPictureDialogFragment();
    }

    public void setDelegate(PictureDialogDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because AlertDialog's setView attaches it to the dialog.
        View v = inflater.inflate(R.layout.dialog_add_picture, null);

        v.findViewById(R.id.btn_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so the delegate acts while the dialog is
                // already closing.
                dismiss();
                onCameraSelected();
            }
        });

        v.findViewById(R.id.btn_from_disk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onDiskSelected();
            }
        });


        return new AlertDialog.Builder(getActivity(), R.style.AttendThemeDialog)
                    .setTitle(R.string.issue_detail_add_image)
                    .setView(v)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismiss();
                        }
                    })
                    .create();
    }

    public void onDiskSelected() {
        Log.v(TAG, "onDiskSelected");
        if (delegate != null) {
            delegate.onDiskSelected();
        }
    }

    public void onCameraSelected() {
        Log.v(TAG, "onCameraSelected");
        if (delegate != null) {
            delegate.onCameraSelected();
        }
    }
}
