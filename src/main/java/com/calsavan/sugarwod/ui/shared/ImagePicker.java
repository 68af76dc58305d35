/*
 * Static helpers for picking an image from the gallery or the camera, optionally cropping it, and
 * decoding it as a downsampled, upright bitmap. pickImage starts a chooser with one entry per app
 * that can pick or capture; the camera writes into a temp file in the external cache. With
 * cropping, the pick result goes to beginCrop, which resolves the source and starts a crop into a
 * second cache file, and the crop result goes to getImageCropped. getImageFromResult decodes a
 * pick result directly. The source URI and camera flag live in static fields between beginCrop and
 * getImageCropped, so those calls must come in that order, one pick at a time.
 */
package com.calsavan.sugarwod.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /**
     * MIN_QUALITY keeps the sampled size; FIXED_SIZE then scales to exactly the requested width
     * and height.
     */
    public enum ResizeType{
        MIN_QUALITY, FIXED_SIZE
    }

    // Request codes
    public static final int REQUEST_PICK = 9162;
    /**
     * pickImage starts its chooser with REQUEST_PICK, so callers match that code in
     * onActivityResult.
     */
    public static final int REQUEST_CROP = 6709;

    // Constants used for resizing the image
    public static final int DEFAULT_MIN_WIDTH_QUALITY = 400;

    /**
     * These are fixed names in the external cache directory, so each pick or crop overwrites the
     * previous file.
     */
    private static final String TEMP_IMAGE_NAME = "tempImage";
    private static final String CROPPED_IMAGE_NAME = "croppedImage";
    private static final String TAG = "ImagePicker";

    /**
     * Set by getImageUri during beginCrop and read by getImageCropped to choose the rotation
     * source. Being static, they are shared by every caller in the process.
     */
    private static boolean isCamera = false;
    private static Uri selectedImage = null;

    public static void pickImage(Activity activity) {
        activity.startActivityForResult(getPickImageIntent(activity), REQUEST_PICK);
    }

    public static void pickImage(Activity activity, SugarFragment fragment) {
        fragment.startActivityForResult(getPickImageIntent(activity), REQUEST_PICK);
    }

    /**
     * Builds one targeted intent per app that can pick from the media store and per app that can
     * capture a photo into the temp file, then wraps them in a chooser. Returns null when no app
     * resolves either intent.
     */
    private static Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The photo goes to the temp file through the file provider, so getImageUri treats a
        // result without a data URI as coming from the camera.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, "com.calsavan.sugarwod.provider",
                        getTempFile(context)));

        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            // The last intent becomes the chooser's main target and the rest become extra initial
            // entries, so each app is listed. With two gallery apps and one camera app, the camera
            // app is the target and both gallery apps are extras.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    context.getString(R.string.me_select_profile_image_source));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Adds to and returns the same list; an intent that no app handles adds nothing.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    public static void beginCrop(Activity activity, int resultCode, Intent result) {
        beginCrop(activity, null, resultCode, result);
    }

    public static void beginCrop(Activity activity, int resultCode, Intent result, int maxWidth, int maxHeight) {
        beginCrop(activity, null, resultCode, result, maxWidth, maxHeight);
    }

    /**
     * Starts a square crop of the picked image into the cache file. The result goes to the
     * fragment when one is given, else to the activity. Nothing starts when no source URI is
     * known.
     */
    public static void beginCrop(Activity activity, SugarFragment fragment, int resultCode, Intent result) {
        Uri source = getImageUri(activity, resultCode, result);

        if (source != null) {
            Uri destination = Uri.fromFile(new File(activity.getExternalCacheDir(), CROPPED_IMAGE_NAME));

            if (fragment != null) {
                Crop.of(source, destination).asSquare().start(activity, fragment);
            } else {
                Crop.of(source, destination).asSquare().start(activity);
            }
        }
    }

    public static void beginCrop(Activity activity, SugarFragment fragment, int resultCode, Intent result, int maxWidth, int maxHeight) {
        Uri source = getImageUri(activity, resultCode, result);

        if (source != null) {
            Uri destination = Uri.fromFile(new File(activity.getExternalCacheDir(), CROPPED_IMAGE_NAME));

            if (fragment != null) {
                // Here and in the activity branch, equal limits give a square crop. Otherwise the
                // crop keeps the limits' aspect ratio: 800 by 400 gives a 2:1 crop no larger than
                // 800 by 400.
                if (maxHeight == maxWidth) {
                    Crop.of(source, destination).withMaxSize(maxWidth, maxHeight).asSquare().start(activity, fragment);
                } else {
                    Crop.of(source, destination).withMaxSize(maxWidth, maxHeight).withAspect(maxWidth, maxHeight).start(activity, fragment);
                }
            } else {
                if (maxHeight == maxWidth) {
                    Crop.of(source, destination).withMaxSize(maxWidth, maxHeight).asSquare().start(activity);
                } else {
                    Crop.of(source, destination).withMaxSize(maxWidth, maxHeight).withAspect(maxWidth, maxHeight).start(activity);
                }
            }
        }
    }

    /**
     * On RESULT_OK, a missing result or data URI means the camera wrote the temp file, and any
     * data URI is a gallery image. On any other code the static fields stay as they were, so the
     * URI from the last successful pick, or null before one, is returned.
     */
    private static Uri getImageUri(Activity activity, int resultCode, Intent result) {
        Log.d(TAG, "getImageUri, resultCode: " + resultCode);
        File tempFile = getTempFile(activity);
        if (resultCode == Activity.RESULT_OK) {
            isCamera = (result == null || result.getData() == null);
            if (isCamera) {     // from camera
                selectedImage = Uri.fromFile(tempFile);
            } else {                         // from gallery
                selectedImage = result.getData();
            }
            Log.d(TAG, "selectedImage: " + selectedImage);
        }
        return selectedImage;
    }

    public static Bitmap getImageCropped(Activity activity, int resultCode, Intent result, ImagePicker.ResizeType resizeType, final int minSize) {
        return getImageCropped(activity, resultCode, result, resizeType, minSize, minSize);
    }

    public static Bitmap getImageCropped(Activity activity, int resultCode, Intent result, ImagePicker.ResizeType resizeType, final int minWidth, final int minHeight) {
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            // The crop output URI is decoded, then rotated by the orientation of the original
            // image that getImageUri saved.
            Uri uri = Crop.getOutput(result);
            bitmap = getImageResized(activity, uri, resizeType, minWidth, minHeight);
            int rotation = getRotation(activity, selectedImage, isCamera);
            bitmap = rotate(bitmap, rotation);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A crop error shows its message; any other code, such as a cancel, returns null.
            Toast.makeText(activity, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }

        return bitmap;
    }

    /**
     * Creates the cache directory if needed so the camera and decoder can use the path; the file
     * itself is not created here.
     */
    private static File getTempFile(Context context) {
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    private static Bitmap getImageResized(Context context, Uri uri, ResizeType resizeType, int minSize) {
        return getImageResized(context, uri, resizeType, minSize, minSize);
    }

    /**
     * Tries sample sizes 5, 3, 2, 1 and stops at the first decode at least minWidth wide. The
     * decoder rounds a sample size down to a power of two, so 5 acts as 4: a 3000 px wide image
     * first decodes at 750 px. If even full size is narrower, the full-size decode is kept. Height
     * is not checked. An image that can't be read gives a toast and null.
     */
    private static Bitmap getImageResized(Context context, Uri uri, ResizeType resizeType, int minWidth, int minHeight) {
        Bitmap bitmap;
        int[] sampleSizes = new int[]{5, 3, 2, 1};
        int i = 0;
        do {
            bitmap = decodeBitmap(context, uri, sampleSizes[i]);
            if (bitmap == null) {
                Toast.makeText(context, R.string.content_load_failed, Toast.LENGTH_SHORT).show();
                return null;
            }
            Log.d(TAG, "Resizer: sample " + sampleSizes[i] + ", new bitmap width=" + bitmap.getWidth() + " height=" + bitmap.getHeight());
            i++;
        }
        while (bitmap.getWidth() < minWidth && i < sampleSizes.length);

        // Scaling ignores the aspect ratio: a 750 by 500 decode with a 400 by 400 target is
        // stretched to 400 by 400.
        if (resizeType == ResizeType.FIXED_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, minWidth, minHeight, true);    // resize to desired dimensions
        }

        Log.d(TAG, "Resizer: finalSize, width=" + bitmap.getWidth() + " height=" + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Decodes with the given sample size through a read-only descriptor that is closed in finally.
     * Returns null when the URI can't be opened or the data is not a decodable image.
     */
    private static Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
        Bitmap actuallyUsableBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        AssetFileDescriptor fileDescriptor = null;
        try
        {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(theUri, "r");

            if (fileDescriptor != null)
                actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return actuallyUsableBitmap;
    }

    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    private static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageFile, null);
            // Reads EXIF from the URI's path, which names the file for the file URI that
            // getImageUri builds.
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations map to degrees. Other orientations, mirrored ones
            // included, and any read error leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * The media store's orientation column already holds degrees. A null cursor, no rows or no
     * such column give 0, and an opened cursor is closed on every path.
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        String[] result = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(imageUri, result, null, null, null);
        if (cursor == null) {
            return 0;
        }

        try {
            int orientationColumnIndex = cursor.getColumnIndex(result[0]);
            // Providers without an orientation column or without rows have no rotation info
            if (!cursor.moveToFirst() || orientationColumnIndex < 0) {
                return 0;
            }

            return cursor.getInt(orientationColumnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * A zero angle or no source returns the source itself. Any other angle returns a new rotated
     * bitmap.
     */
    private static Bitmap rotate(Bitmap source, int angle) {
        Matrix matrix = null;
        if (source != null && angle != 0) {
            matrix = new Matrix();
            matrix.postRotate(angle);
            // Filtering is on. A 90 or 270 degree turn swaps the sides, so 400 by 600 becomes 600
            // by 400.
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return source;
    }

    /**
     * Decodes a pick result directly, without cropping, at the default minimum width, then rotates
     * it. It uses local copies of the camera flag and URI and leaves the static fields alone. A
     * result other than RESULT_OK gives null.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        Bitmap bm = null;
        File imageFile = getTempFile(context);
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            // A data URI equal to the temp file's own URI also counts as a camera result.
            boolean isCamera = (data == null || data.getData() == null
                    || data.getData().equals(Uri.fromFile(imageFile)));
            if (isCamera) {     /** CAMERA **/
                selectedImage = Uri.fromFile(imageFile);
            } else {            /** ALBUM **/
                selectedImage = data.getData();
            }
            Log.d(TAG, "selectedImage: " + selectedImage);

            bm = getImageResized(context, selectedImage);
            int rotation = getRotation(context, selectedImage, isCamera);
            bm = rotate(bm, rotation);
        }
        return bm;
    }

    /**
     * Decode the image with decreasing sample sizes until its width reaches DEFAULT_MIN_WIDTH_QUALITY.
     * @param context
     * @param selectedImage
     * @return A decoded Bitmap, or null after a toast when the image can't be read.
     */
    private static Bitmap getImageResized(Context context, Uri selectedImage) {
        Bitmap bm = null;
        int[] sampleSizes = new int[]{5, 3, 2, 1};
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImage, sampleSizes[i]);
            if (bm == null) {
                Toast.makeText(context, R.string.content_load_failed, Toast.LENGTH_SHORT).show();
                return null;
            }
            Log.d(TAG, "resizer: new bitmap width = " + bm.getWidth());
            i++;
        } while (bm.getWidth() < DEFAULT_MIN_WIDTH_QUALITY && i < sampleSizes.length);
        return bm;
    }
}
