/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper, not served by
 * any registry): only the members the app calls. Shows an image; the crop window is the largest
 * centred rectangle of the aspect ratio, inside the padding.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private float paddingRatio = 0.1f;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    void setPaddingRatio(float ratio) {
        paddingRatio = ratio;
    }

    /**
     * Shows the bitmap turned as its Exif orientation says.
     */
    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        int degrees = exif != null ? exif.getRotationDegrees() : 0;
        this.bitmap = rotate(bitmap, degrees);
        setImageBitmap(this.bitmap);
    }

    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0)
            return;
        bitmap = rotate(bitmap, degrees);
        setImageBitmap(bitmap);
    }

    /**
     * The library crops the window the user moved and resized; here it is fixed: the image less
     * paddingRatio on each side, centred, and narrowed to aspectX:aspectY only when
     * fixedAspectRatio is set.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null)
            return null;
        int w = Math.round(bitmap.getWidth() * (1 - 2 * paddingRatio));
        int h = Math.round(bitmap.getHeight() * (1 - 2 * paddingRatio));
        if (fixedAspectRatio) {
            if (w * aspectY > h * aspectX)
                w = h * aspectX / aspectY;
            else
                h = w * aspectY / aspectX;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, Math.max(1, w), Math.max(1, h));
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
