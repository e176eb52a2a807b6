/*
 * Shows a photo file in an ImageView, scaled and rotated to fit, and asks the media scanner to
 * index a saved file. loadDiskImageIntoImageView first reads only the image bounds and swaps them
 * when the EXIF orientation is a quarter turn. It then derives a subsample factor from the view
 * size, decodes the reduced bitmap and rotates its pixels to match EXIF. It returns true only when
 * a bitmap was set on the view, so the view must already be laid out with a non-zero size.
 */
package es.renretro.attendciudadano.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /**
     * Loads the specified disk media image into the specified ImageView, which must have width>0 and height>0
     */
    public static boolean loadDiskImageIntoImageView(final ImageView imageView, final String path) {

        // Get the dimensions of the View
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();
        Log.d(TAG, "ImagView size: " + targetW + "," + targetH);

        // A view that has not been measured yet reports zero size; returning early here avoids
        // dividing by zero in the scale factor below.
        if (targetH <= 0 || targetW <= 0) {
            Log.w(TAG, "Image size is zero for path " + path);
            return false;
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and loads no
        // pixels.
        BitmapFactory.decodeFile(path, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        Log.d(TAG, "Image size: " + photoW + "," + photoH);

        if (photoW <= 0 || photoW <= 0) {
            Log.w(TAG, "Image size is zero for path " + path);
            return false;
        }

        // Rotate the size if the picture is rotated
        try {
            // The bounds are in stored orientation, so for a 90 or 270 degree EXIF tag the width
            // and height are swapped to compare with the view as the picture will be shown. If
            // EXIF cannot be read, the unswapped sizes are used.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "Image orientation: " + orientation);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                photoW = bmOptions.outHeight;
                photoH = bmOptions.outWidth;
            }

        } catch (Throwable t) {
            Log.e(TAG, "Error: " + t.getMessage(), t);
        }

        Log.d(TAG, "Rotated Image size: " + photoW + "," + photoH);

        // Determine how much to scale image
        int scaleFactor = (int) Math.max(
                Math.ceil((double)photoW/targetW), // scaleX
                Math.ceil((double)photoH/targetH)); // scaleY

        // The larger per-axis ratio, rounded up, is used so both sides fit. A rotated 3000x4000
        // photo in a 500x400 view gives max(6, 10) = 10. A photo smaller than the view gives 1,
        // which means no subsampling.
        Log.d(TAG, "Scale factor: " + scaleFactor);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // inSampleSize subsamples during decoding, so memory use stays near the displayed size
        // rather than the file's full size.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
        // decodeFile returns null when the file cannot be decoded; in that case the method returns
        // false and leaves the view untouched.
        if (bitmap != null) {
            Log.d(TAG, "Bitmap size: " + bitmap.getWidth() + "," + bitmap.getHeight());

            // Rotate the picture if needed
            try {
                // The bitmap was decoded in stored orientation, so EXIF is read again to rotate
                // the pixels; without this step a rotated tag would show the picture sideways.
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                Log.d(TAG, "Image orientation: " + orientation);

                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                // A new bitmap is built even for normal orientation, where the matrix is the
                // identity; the last argument turns on filtering. If anything here fails, the
                // unrotated bitmap is kept.
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        true);

            } catch (Throwable t) {
                Log.e(TAG, "Error: " + t.getMessage(), t);
            }

            // Load the bitmap into the ImageView
            Log.d(TAG, "Rotated bitmap size: " + bitmap.getWidth() + "," + bitmap.getHeight());
            // This call changes the view, so the method must run on the thread that owns the view.
            imageView.setImageBitmap(bitmap);
            return true;

        } else {
            Log.e(TAG, "Bitmap is null from " + path);
            return false;
        }
    }


    public static void galleryAddPic(final Context context, final String path) {
        // Broadcasts a scan request for the file's URI so the media scanner indexes the picture
        // and gallery apps can list it; nothing is returned or checked.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
