/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper, not served by
 * any registry): only the members the app calls. Shows the source image with rotate and crop
 * buttons; the crop is scaled down to the requested size, written to the cache folder as JPEG and
 * its Uri returned.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(CropImage.EXTRA_TITLE))
            setTitle(getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this, null);
        cropImageView.setPaddingRatio(getIntent().getFloatExtra(CropImage.EXTRA_PADDING, 0.1f));
        layout.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        if (getIntent().getBooleanExtra(CropImage.EXTRA_ROTATION, true))
            buttons.addView(button("Drehen", () -> cropImageView.rotateImage(90)));
        // Unlike the library's activity, there is no crop window to drag: the crop button always
        // takes the fixed centred area from CropImageView.getCroppedImage.
        buttons.addView(button("Zuschneiden", this::crop));
        layout.addView(buttons);
        setContentView(layout);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            ExifInterface exif;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                exif = new ExifInterface(in);
            }
            cropImageView.setImageBitmap(bitmap, exif);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    void crop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        int width = getIntent().getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int height = getIntent().getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (width > 0 && height > 0 && (cropped.getWidth() > width || cropped.getHeight() > height)) {
            float scale = Math.min((float) width / cropped.getWidth(), (float) height / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale), Math.round(cropped.getHeight() * scale), true);
        }
        File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90), stream);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new android.content.Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }
}
