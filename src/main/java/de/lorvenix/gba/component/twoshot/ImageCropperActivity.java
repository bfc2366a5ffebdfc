/*
 * Lets the user fill a square crop area from a fresh camera shot or a picked image, and writes the
 * cropped result as a JPEG. The raw and cropped file paths arrive as intent extras. The raw file
 * is the working source, and a downscaled copy of it is loaded into the CropImageView. A per-file
 * rotation is kept in SharedPreferences under the raw file's name and applied again whenever the
 * image is reloaded. Camera and storage permissions are requested here, and a grant is relayed
 * over the app's event bus back into openCamera(). Commit returns the cropped path in the extra
 * "image" with RESULT_OK.
 */
package de.lorvenix.gba.component.twoshot;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.CameraAccessGrantedEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.CameraHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageCropperActivity extends FragmentActivity {

    /**
     * Marks picker results in onActivityResult, apart from the camera request, which uses 1.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 743;

    public static String RAW_KEY = "rawfile";
    public static String CROPPED_KEY = "croppedfile";

    /**
     * rawPicture is the source image, scaledPicture is a temporary downscaled copy replaced on
     * every reload, and croppedPicture receives the commit output.
     */
    File rawPicture;
    File scaledPicture;
    File croppedPicture;

    GbaApplication appContext;
    CropImageView cropImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appContext = (GbaApplication) getApplicationContext();
        // Registering lets onEventMainThread receive CameraAccessGrantedEvent; onDestroy
        // unregisters again.
        appContext.getEventBus().register(this);

        setContentView(R.layout.twoshot_crop_activity);

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        // A fixed 10:10 ratio keeps the crop window square.
        cropImageView.setAspectRatio(10, 10);
        cropImageView.setFixedAspectRatio(true);

        String croppedPath = getIntent().getStringExtra(CROPPED_KEY);
        // The cropped path must be read before the raw one, because a missing raw file is seeded
        // from the cropped file just below.
        if (croppedPath != null) {
            croppedPicture = new File(croppedPath);
        }

        String rawPath = getIntent().getStringExtra(RAW_KEY);
        if (rawPath != null) {
            rawPicture = new File(rawPath);
            // A missing raw file gets a copy of the last cropped image, so editing starts from the
            // previous result; IO failures are ignored and can leave the raw file empty.
            if (!rawPicture.exists()) {
                try {
                    rawPicture.createNewFile();
                    FileUtils.copyFile(croppedPicture, rawPicture);
                } catch (IOException e) {
                    // never mind
                }
            }
            // The crop view is only loaded when a raw path was passed.
            updateScaledImage();
        }

        Button camera = (Button) findViewById(R.id.takePhotoButton);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size output straight into the raw file; the outcome
                // comes back to onActivityResult with request code 1.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(rawPicture));
                startActivityForResult(takePictureIntent, 1);
            }
        });

        Button select = (Button) findViewById(R.id.selectPhotoButton);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openCamera() starts a content picker for images, not the camera.
                openCamera();
            }
        });


        Button rotate = (Button) findViewById(R.id.rotateButton);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a stored angle of 270 gives (270 + 90) % 360 = 0. The view itself turns
                // by 90 on each tap, and the stored total is what a later reload applies again.
                int rectOrientation = getSharedPreferences(ImageCropperActivity.class.getSimpleName(), MODE_PRIVATE)
                        .getInt(rawPicture.getName(), 0);

                // when realigning, always rotate the image for 90°
                int amount = (rectOrientation + 90) % 360;
                cropImageView.rotateImage(90);
                saveRotation(amount);
            }
        });

        Button commit = (Button) findViewById(R.id.commitButton);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit, finish and return to main app
                Bitmap result = cropImageView.getCroppedImage();

                try {
                    result.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(croppedPicture));
                } catch (FileNotFoundException e) {
                    //never mind...
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("image", croppedPicture.getAbsolutePath());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void openCamera() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.resourceuploadfragment_camera_rationale), MainActivity4.CAMERA_PERMISSION, perms);
        }
    }

    /**
     * The cropper asks for the permissions itself, so their answer comes here and is handed on as
     * MainActivity4 does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only if there is at least one result and every result is
        // PERMISSION_GRANTED, so an empty array is a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == MainActivity4.CAMERA_PERMISSION && granted) {
            // Posted to the bus, where this activity's onEventMainThread picks it up and opens the
            // picker again.
            appContext.getEventBus().post(new CameraAccessGrantedEvent());
        }
    }

    public void onEventMainThread(CameraAccessGrantedEvent result) {
        openCamera();
    }

    private void saveRotation(int degree) {
        SharedPreferences prefs = getSharedPreferences(ImageCropperActivity.class.getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(rawPicture.getName(), degree);
        // commit() writes synchronously, so a following updateScaledImage reads the new angle.
        editor.commit();
    }

    private void updateScaledImage() {
        // The screen size is passed as the requested size for the sampled decode.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        try {
            // create a downscaled version of the raw picture to speed up cropping
            FileUtils.deleteQuietly(scaledPicture);
            scaledPicture = CameraHelper.createImageFile("cropper_scaled");
            // The copy is then overwritten by the sampled bitmap at quality 90, and the EXIF data
            // read from that file goes to the crop view with the bitmap.
            FileUtils.copyFile(rawPicture, scaledPicture);
            Bitmap rawBitmap = CameraHelper.decodeSampledBitmapFromStream(new CameraHelper.StreamProvider() {
                @Override
                public InputStream getInputStream() throws Exception {
                    return new FileInputStream(rawPicture);
                }
            }, width, height);
            CameraHelper.compressToFile(rawBitmap, scaledPicture, 90);
            ExifInterface ei = new ExifInterface(scaledPicture.getAbsolutePath());

            cropImageView.setImageBitmap(rawBitmap, ei);
            // Applies the saved angle again, or 0 when none is stored.
            int rotation = getSharedPreferences(ImageCropperActivity.class.getSimpleName(), MODE_PRIVATE)
                    .getInt(rawPicture.getName(), 0);
            cropImageView.rotateImage(rotation);
            cropImageView.refreshDrawableState();
        } catch (Exception e) {
            Log.e(ImageCropperActivity.class.getSimpleName(), "scaling the picture", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is switched on: both camera and picker results reset the rotation
        // and reload, but only picker results copy the chosen content into the raw file first.
        switch (resultCode) {
            case RESULT_OK:

                if (requestCode == REQUEST_CODE_PICK_IMAGE) {

                    try {
                        // Try-with-resources closes both streams; a copy failure is logged and the
                        // reload still runs.
                        try (InputStream in = appContext.getContentResolver().openInputStream(data.getData()); FileOutputStream out = new FileOutputStream(rawPicture)) {
                            IOUtils.copy(in, out);
                        }
                    } catch (Exception e) {
                        Log.e(ImageCropperActivity.class.getSimpleName(), e.toString());
                    }
                }
                // A new picture starts unrotated, so the stored angle is reset before the reload
                // reads it.
                saveRotation(0);
                updateScaledImage();

                break;
            case RESULT_CANCELED:
                // User cancelled the image capture
                break;
            default:
                // Image capture failed
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.getEventBus().unregister(this);
    }
}
