/*
 * Collects a new report on one screen and sends it through AddIssueTask. Issue types load in the
 * background into an adapter that the type dialog lists. The address screen, the camera and the
 * content picker each answer through onActivityResult, and that method stores the answer in fields
 * that onSendClick reads later. A picture path is kept only after the picture has been loaded into
 * the image view. Sending needs a type and coordinates. The task's callback then either shows an
 * error or finishes the screen with the stored issue.
 */
package es.renretro.attendciudadano.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.IssueTypeAdapter;
import es.renretro.attendciudadano.async.AddIssueTask;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindIssueTypesTask;
import es.renretro.attendciudadano.dialog.AddPictureDialogFragment;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueType;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reports a new issue: its type, subject, description, address and an optional picture from the
 * camera or the disk. The caller gets RESULT_OK with the stored issue as "addedIssue".
 */
public class AddIssueActivity extends BaseNavigationUpActivity implements AddPictureDialogFragment.PictureDialogDelegate {

    private static final String TAG = "AddIssueActivity";
    public static final String EXTRA_ADDED_ISSUE = "addedIssue";
    private static final String PICTURE_DIALOG_FRAGMENT = "pictureDialog";
    /**
     * These request codes let onActivityResult tell which of the three started screens is
     * answering, so they only need to differ from each other.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_DISK = 3;

    @Bind(R.id.issue_type_selector) TextView mTypeSelector;
    @Bind(R.id.subject) EditText mSubject;
    @Bind(R.id.description) EditText mDescription;
    @Bind(R.id.address) TextView mAddress;
    @Bind(R.id.image) ImageView mImage;

    private IssueTypeAdapter mTypeAdapter;
    /**
     * Stays null until the user picks a real type, and picking the placeholder sets it back to
     * null. onSendClick rejects a null type.
     */
    private IssueType mSelectedType;
    private String mSelectedAddress;
    /**
     * Set only from the address screen's answer, and onSendClick requires it. mSelectedAddress
     * goes along only as text beside the coordinates.
     */
    private LatLng mSelectedCoords;
    /**
     * The file the camera writes to, until it answers.
     */
    private String mCameraPath;
    /**
     * The picture shown in mImage, which is also the one uploaded on send. It stays null when
     * nothing was chosen, and the task then sends no picture.
     */
    private String mPicturePath;

    /**
     * The caller gets the added issue back in its own onActivityResult, under requestCode.
     */
    public static void startForResult(BaseActivity ba, int requestCode) {
        final Intent intent = new Intent(ba, AddIssueActivity.class);
        ba.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_issue);
        ButterKnife.bind(this);
        initializeToolbar();
        setActionBarTitle(R.string.add_issue_title);

        // The council settings decide whether the subject and description fields appear. A hidden
        // field still sends its text, which is empty unless something was typed.
        Settings settings = getBaseApplication().getSettings();
        mSubject.setVisibility(settings.isShowSubject() ? View.VISIBLE : View.GONE);
        mDescription.setVisibility(settings.isShowDescription() ? View.VISIBLE : View.GONE);

        // The adapter is created empty so the type dialog can open at once. If the load fails or
        // returns no types, the adapter stays empty and a snackbar reports it.
        mTypeAdapter = new IssueTypeAdapter(this);
        new FindIssueTypesTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<IssueTypes>() {
            @Override
            public void onCompleted(IssueTypes types) {
                if (types != null && types.size() > 0) {
                    mTypeAdapter.setTypes(types);
                } else {
                    snackbar(mTypeSelector, R.string.error_loading);
                }
            }
        }).execute();
    }

    @OnClick(R.id.issue_type_selector)
    public void onTypeClick() {
        new AlertDialog.Builder(this)
                .setAdapter(mTypeAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IssueType type = mTypeAdapter.getItem(which);
                        // The placeholder stands for no type
                        mSelectedType = IssueTypeAdapter.NO_TYPE_ID.equals(type.getId()) ? null : type;
                        mTypeAdapter.lastSelected = type.getDescription();
                        mTypeSelector.setText(type.getDescription());
                    }
                })
                .show();
    }

    @OnClick(R.id.address)
    public void onAddressClick() {
        AddressSelectorActivity.startForResult(this, REQUEST_ADDRESS);
    }

    @OnClick(R.id.image)
    public void onImageClick() {
        // Setting the delegate makes the dialog call back onCameraSelected or onDiskSelected.
        AddPictureDialogFragment dialog = AddPictureDialogFragment.newInstance();
        dialog.setDelegate(this);
        dialog.show(getSupportFragmentManager(), PICTURE_DIALOG_FRAGMENT);
    }

    @Override
    public void onCameraSelected() {
        // The camera writes into a fresh cache file. Its path is kept in mCameraPath because the
        // result intent is never read for it.
        File file = newPictureFile();
        mCameraPath = file.getPath();
        // The camera app gets a content URI for the private cache file from the FileProvider,
        // under the authority package name plus ".fileprovider", together with write permission on
        // that URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onDiskSelected() {
        // Any picker may answer, as long as it returns an image URI in the result's data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_DISK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed answers change nothing, so the earlier address and picture stay in
        // place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADDRESS) {
            mSelectedAddress = data.getStringExtra(AddressSelectorActivity.EXTRA_ADDRESS);
            mSelectedCoords = data.getParcelableExtra(AddressSelectorActivity.EXTRA_COORDINATES);
            mAddress.setText(mSelectedAddress);
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera has already written to mCameraPath, so the picture is offered to the
            // gallery and then shown.
            MediaUtils.galleryAddPic(this, mCameraPath);
            showPicture(mCameraPath);
        } else if (requestCode == REQUEST_DISK && data != null && data.getData() != null) {
            // A picked picture is copied first. A failed copy returns null, and showPicture then
            // keeps the previous picture.
            showPicture(copyPicture(data.getData()));
        }
    }

    @OnClick(R.id.send_button)
    public void onSendClick() {
        // The checks run in this order, so a report missing both shows only the type error.
        if (mSelectedType == null) {
            showErrorDialog(R.string.error_no_type);
            return;
        }
        if (mSelectedCoords == null) {
            showErrorDialog(R.string.error_no_address);
            return;
        }
        Issue issue = new Issue();
        issue.setType(mSelectedType.getId());
        issue.setSubject(mSubject.getText().toString());
        issue.setDescription(mDescription.getText().toString());
        issue.setLatitude(mSelectedCoords.latitude);
        issue.setLongitude(mSelectedCoords.longitude);

        AddIssueTask task = new AddIssueTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<Issue>() {
            @Override
            public void onCompleted(Issue added) {
                // The progress dialog shown before execute is hidden here, whichever branch
                // follows. A null result gets the generic error, a non-empty error message gets
                // the server's text, and otherwise the issue goes back under EXTRA_ADDED_ISSUE.
                hideProgressDialog();
                if (added == null) {
                    showErrorDialog(R.string.error_loading);
                } else if (!TextUtils.isEmpty(added.getErrorMessage())) {
                    showErrorDialog(added.getErrorMessage());
                } else {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_ADDED_ISSUE, added);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
        // The task receives the address text and the picture path beside the issue. It scales the
        // picture to the settings' image size itself.
        task.setIssue(issue, mSelectedAddress);
        task.setImage(mPicturePath, getBaseApplication().getSettings().getImageSize());
        showProgressDialog();
        task.execute();
    }

    private void showPicture(String path) {
        // The path is recorded only when MediaUtils manages to load the file into the image view.
        // An unreadable file therefore does not replace the current picture.
        if (path != null && MediaUtils.loadDiskImageIntoImageView(mImage, path)) {
            mPicturePath = path;
        }
    }

    private File newPictureFile() {
        File folder = new File(getCacheDir(), "pictures");
        folder.mkdirs();
        // Each call names a new file after the current time in milliseconds, as
        // picture-<millis>.jpg, inside cache/pictures.
        return new File(folder, "picture-" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies the chosen picture into the app's own folder, since its content URI may not last.
     */
    private String copyPicture(Uri uri) {
        File file = newPictureFile();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                // The copy uses 8 KB chunks and stops when read returns zero or less; the end of
                // the stream gives -1.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed even when the copy throws, and the exception is then
                // caught below.
                in.close();
                out.close();
            }
            return file.getPath();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read picture " + uri, e);
            return null;
        }
    }
}
