/*
 * Does its work on the worker thread. When a picture path is set, it decodes the picture, shrinks
 * it and re-encodes it into a fixed cache file. It then passes the issue, the address text and
 * that file's path to the issue manager. setIssue and setImage hand over the data before execute.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import es.renretro.attendciudadano.model.Issue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Reports a new issue, its picture first scaled down so that its longer side is at most the
 * council's maximum. The result is the stored issue, one holding the server's error, or null.
 */
public class AddIssueTask extends BaseAsyncTask<Issue> {

    private static final String TAG = "AddIssueTask";

    private Issue mIssue;
    private String mAddress;
    private String mImagePath;
    private int mImageMaxSize;

    public AddIssueTask(Context context, BaseAsyncTaskCallback<Issue> callback) {
        super(context, callback);
    }

    public void setIssue(Issue issue, String address) {
        mIssue = issue;
        mAddress = address;
    }

    public void setImage(String imagePath, int imageMaxSize) {
        mImagePath = imagePath;
        mImageMaxSize = imageMaxSize;
    }

    @Override
    protected Issue run() {
        // An unreadable or unwritable picture gives null, and the issue is then sent without a
        // picture instead of failing.
        String upload = mImagePath != null ? scalePicture(mImagePath) : null;
        return getManagerLocator().getIssueManager().addIssue(mIssue, mAddress, upload);
    }

    private String scalePicture(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.w(TAG, "Cannot read picture " + path);
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A maximum of 0 or less turns scaling off. Example: a 4000x3000 picture with a maximum of
        // 1024 gets scale 0.256 and becomes 1024x768.
        if (mImageMaxSize > 0 && longer > mImageMaxSize) {
            float scale = mImageMaxSize / (float) longer;
            // Each side is rounded and kept at 1 px or more, because createScaledBitmap rejects
            // zero sizes.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // Every upload reuses the same upload.jpg, so each task overwrites the previous file.
        File file = new File(mContext.getCacheDir(), "upload.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // The picture is re-encoded as JPEG at quality 85, whatever format the source had.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (Exception e) {
            Log.e(TAG, "Cannot write picture " + file, e);
            return null;
        }
    }
}
