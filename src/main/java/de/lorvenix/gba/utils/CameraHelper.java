package de.lorvenix.gba.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files in the public pictures folder, the camera intent, and scaling of taken pictures;
 * also takes the photo a TakePhotoEvent asks for and turns the result into a TakePhotoResult.
 */
public class CameraHelper {

    public static final int TAKE_PHOTO_REQUEST = 7411;

    private static TakePhotoEvent pendingPhoto;
    private static File pendingFile;

    public interface StreamProvider {
        InputStream getInputStream() throws Exception;
    }

    /**
     * A new, uniquely named picture file.
     */
    public static File createImageFile(String prefix) {
        return createImageFile(prefix, true);
    }

    /**
     * A picture file named after the prefix; unique adds a time stamp, otherwise the same prefix
     * always gives the same file.
     */
    public static File createImageFile(String prefix, boolean unique) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String name = unique ? prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.GERMANY).format(new Date()) : prefix;
        return new File(dir, name + ".jpg");
    }

    public static Intent createCameraIntent(String prefix, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Scales the picture in the file down to fit maxWidth x maxHeight and writes it back.
     */
    public static void processCameraResult(final File file, int maxWidth, int maxHeight, int quality) throws Exception {
        Bitmap bitmap = decodeSampledBitmapFromStream(() -> FileUtils.openInputStream(file), maxWidth, maxHeight);
        compressToFile(scaleToFit(bitmap, maxWidth, maxHeight), file, quality);
    }

    public static Bitmap decodeSampledBitmapFromStream(StreamProvider provider, int reqWidth, int reqHeight) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = provider.getInputStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = provider.getInputStream()) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static void compressToFile(Bitmap bitmap, File file, int quality) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Starts the camera or the gallery for the event; the answer comes back to the activity with
     * TAKE_PHOTO_REQUEST.
     */
    public static void takePhoto(Activity activity, TakePhotoEvent event) {
        pendingPhoto = event;
        pendingFile = createImageFile(event.fileprefix == null ? "photo" : event.fileprefix);
        Intent intent;
        if (event.source == TakePhotoEvent.Source.Camera) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pendingFile);
            intent = createCameraIntent(event.fileprefix, uri);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }

    /**
     * The photo taken for the pending TakePhotoEvent, scaled and compressed as it asked; a failure
     * is handed on in the result's exception.
     */
    public static TakePhotoResult takePhotoResult(Context context, Intent data) {
        TakePhotoResult result = new TakePhotoResult(null);
        result.file = pendingFile;
        try {
            if (pendingPhoto.source == TakePhotoEvent.Source.Gallery) {
                try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
                    FileUtils.copyInputStreamToFile(in, pendingFile);
                }
            }
            processCameraResult(pendingFile, pendingPhoto.scale_width, pendingPhoto.scale_height, pendingPhoto.image_compression);
            result.photo = BitmapFactory.decodeFile(pendingFile.getAbsolutePath());
        } catch (Exception e) {
            result.exception = e;
        }
        return result;
    }
}
