/*
 * Shows a before and an after image side by side, each editable through ImageCropperActivity, and
 * lets the user commit the combined view as a new picture in a linked gallery. Four files per
 * component ref hold the raw and cropped pictures; the views show the cropped ones and are redrawn
 * on creation and on ResumeEvent. Data comes over the event bus. A LoadComponentEvent returns the
 * TwoShotImageProvider, which names the gallery and supplies default pictures, and the Gallery it
 * names is then requested and kept for commits. Delete removes the cropped files and reloads the
 * component, so the defaults are fetched again.
 */
package de.lorvenix.gba.component.twoshot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.ImageLoader;
import de.lorvenix.gba.component.TwoShotImageProvider;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.ResumeEvent;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.MediaScanEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.component.Gallery;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class TwoShotImageFragment extends GbaFragment {

    /**
     * Passed to the host activity's startActivityForResult when the cropper is opened.
     */
    public static final int REQUEST_CODE = 157;

    /**
     * Stays null until the Gallery event arrives; a commit before then ends in the catch and saves
     * nothing.
     */
    Gallery localGallery;
    ImageView before;
    ImageView after;
    FloatingActionButton before_edit;
    FloatingActionButton after_edit;

    /**
     * Names are built from componentRef in onViewCreated, so each component keeps its own set of
     * four files.
     */
    File beforeRawFile;
    File beforeCroppedFile;

    File afterRawFile;
    File afterCroppedFile;
    LinearLayout twoshotLayout;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.twoshot_actionbar, menu);
        MenuItem delete = menu.findItem(R.id.menu_item_delete);
        delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());

                alert.setTitle(R.string.twoshot_delete_msg);

                alert.setNegativeButton(R.string.default_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                            }
                        });

                alert.setPositiveButton(R.string.default_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // With the cropped files gone, the existence checks in the
                                // provider handler fail, so the default pictures are downloaded
                                // again; the raw files are kept.
                                getActivity().setProgressBarIndeterminateVisibility(true);
                                FileUtils.deleteQuietly(beforeCroppedFile);
                                FileUtils.deleteQuietly(afterCroppedFile);
                                application.getEventBus().post(new LoadComponentEvent(TwoShotImageProvider.class, componentRef));
                            }
                        });

                alert.show();
                return true;
            }
        });

        MenuItem commit = menu.findItem(R.id.menu_item_commit);
        commit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        commit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());

                alert.setTitle(R.string.twoshot_commit_comment);
                final EditText input = new EditText(getActivity());
                // The comment field allows several lines and shows one to three of them.
                input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                input
                        .setSingleLine(false);
                input.setMinLines(1);
                input.setMaxLines(3);

                alert.setView(input);

                alert.setNegativeButton(R.string.twoshot_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // nothing to do here.
                            }
                        });

                alert.setPositiveButton(R.string.twoshot_dialog_commit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    // The drawing cache of the layout captures both images and the
                                    // background as a single bitmap.
                                    twoshotLayout.buildDrawingCache();
                                    Bitmap bitmap = twoshotLayout.getDrawingCache();
                                    // One timestamp names both the private file and the copy made
                                    // for the media scan.
                                    String now = String.valueOf(System.currentTimeMillis());
                                    String filename = "img_" + now + ".jpg";

                                    // The picture is written to app-private storage first, and its
                                    // file URI becomes the gallery entry's location.
                                    try (FileOutputStream picture = application.openFileOutput(filename, Context.MODE_PRIVATE)) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, picture);
                                    }
                                    File out = new File(application.getFilesDir(), filename);

                                    ImageData newImage = new ImageData(Uri.fromFile(out).toString(), new Date().toLocaleString());
                                    newImage.setText(input.getText().toString());
                                    newImage.setCreationDate(new Date());

                                    // Inserting at index 0 puts the newest picture first.
                                    localGallery.images.add(0, newImage);
                                    // The whole gallery is rewritten in the Paper book "gallery"
                                    // under its ref, where the gallery's loader reads it.
                                    Paper.book("gallery").write(galleryRef, localGallery);

                                    // A second copy goes to a CameraHelper image file, and
                                    // MediaScanEvent is posted for that copy.
                                    File pictureFile = CameraHelper.createImageFile(now);
                                    FileUtils.copyFile(out, pictureFile);

                                    application.getEventBus().post(new MediaScanEvent(pictureFile));

                                    application.showToast(getActivity(), getString(R.string.twoshot_commit_toast), Gravity.CENTER);

                                } catch (Exception e) {
                                    // never mind, just not save
                                }
                            }
                        });

                alert.show();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View scrollView = inflater
                .inflate(R.layout.twoshot_image_layout, container, false);

        application.getEventBus().post(this);

        return scrollView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        before = (ImageView) view.findViewById(R.id.twoshot_before);
        before_edit = (FloatingActionButton) view.findViewById(R.id.twoshot_before_edit);
        before_edit.setVisibility(View.GONE);

        after = (ImageView) view.findViewById(R.id.twoshot_after);
        after_edit = (FloatingActionButton) view.findViewById(R.id.twoshot_after_edit);
        after_edit.setVisibility(View.GONE);

        twoshotLayout = (LinearLayout) view.findViewById(R.id.twoshot_layout);

        beforeRawFile = CameraHelper.createImageFile(componentRef + "_before", false);
        beforeCroppedFile = CameraHelper.createImageFile(componentRef + "_before_cropped", false);

        afterRawFile = CameraHelper.createImageFile(componentRef + "_after", false);
        afterCroppedFile = CameraHelper.createImageFile(componentRef + "_after_cropped", false);

        // The progress indicator stays on until the Gallery arrives in onEventMainThread(Gallery).
        application.showGlobalProgress(true);
        application.getEventBus().post(new LoadComponentEvent(TwoShotImageProvider.class, componentRef));
        // Shows any cropped files that already exist before the provider answers.
        refresh();

        // Tapping an image reveals its own edit button and hides the other one, so at most one of
        // them is visible.
        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                before_edit.setVisibility(View.VISIBLE);
                after_edit.setVisibility(View.GONE);
            }
        });
        before_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.setActivityStarted(true);
                // The cropper gets this image's raw and cropped paths; the fragment draws the new
                // crop through refresh(), which runs on ResumeEvent.
                Intent cropperIntent = new Intent(getActivity(), ImageCropperActivity.class);
                cropperIntent.putExtra(ImageCropperActivity.RAW_KEY, beforeRawFile.getAbsolutePath());
                cropperIntent.putExtra(ImageCropperActivity.CROPPED_KEY, beforeCroppedFile.getAbsolutePath());
                getActivity().startActivityForResult(cropperIntent, REQUEST_CODE);
            }
        });

        after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                after_edit.setVisibility(View.VISIBLE);
                before_edit.setVisibility(View.GONE);
            }
        });
        after_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.setActivityStarted(true);
                Intent cropperIntent = new Intent(getActivity(), ImageCropperActivity.class);
                cropperIntent.putExtra(ImageCropperActivity.RAW_KEY, afterRawFile.getAbsolutePath());
                cropperIntent.putExtra(ImageCropperActivity.CROPPED_KEY, afterCroppedFile.getAbsolutePath());
                getActivity().startActivityForResult(cropperIntent, REQUEST_CODE);
            }
        });

    }

    private void refresh() {
        // decodeFile returns null for an unreadable file, and the view then keeps its current
        // image.
        if (beforeCroppedFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(beforeCroppedFile.getAbsolutePath());
            if (myBitmap != null)
                before.setImageBitmap(myBitmap);
        }
        if (afterCroppedFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(afterCroppedFile.getAbsolutePath());
            if (myBitmap != null)
                after.setImageBitmap(myBitmap);
        }

    }

    /**
     * The ref of the gallery the pictures are committed to.
     */
    private String galleryRef;

    public void onEventMainThread(TwoShotImageProvider component) {

        // Events can arrive after the fragment is detached, and its views and context must not be
        // used then.
        if (!isAdded())
            return; // only update, when not detached

        after_edit.setVisibility(View.GONE);
        before_edit.setVisibility(View.GONE);

        // The gallery ref is kept for commits, and that Gallery is requested next.
        galleryRef = component.getGalleryComponentId();
        application.getEventBus().post(new LoadComponentEvent(Gallery.class, galleryRef));

        if (StringUtils.isNotBlank(component.getBackgroundColor())) {
            // Color.parseColor throws IllegalArgumentException on a non-blank string it cannot
            // read.
            int color = Color.parseColor(component.getBackgroundColor());
            twoshotLayout.setBackgroundColor(color);
        }

        // A default is only loaded while no cropped file exists. The downloaded picture is saved
        // as the cropped file at quality 100, so later loads read it from disk; a failed save is
        // ignored and the picture is still shown.
        if (!beforeCroppedFile.exists() && StringUtils.isNotBlank(component.getDefaultPictureOneUrl())) {
            application.getImageLoader().loadWithListener(before, component.getDefaultPictureOneUrl(), false, new ImageLoader.ImageLoadedListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, ImageView imageView) {
                    try {
                        drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(beforeCroppedFile));
                    } catch (Exception e) {
                        // never mind
                    }
                    imageView.setImageDrawable(drawable);
                }
            });
        }

        if (!afterCroppedFile.exists() && StringUtils.isNotBlank(component.getDefaultPictureTwoUrl())) {
            application.getImageLoader().loadWithListener(after, component.getDefaultPictureTwoUrl(), false, new ImageLoader.ImageLoadedListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, ImageView imageView) {
                    try {
                        drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(afterCroppedFile));
                    } catch (Exception e) {
                        // never mind
                    }
                    imageView.setImageDrawable(drawable);
                }
            });
        }
    }

    public void onEventMainThread(final Gallery gallery) {
        if (!isAdded())
            return; // only update, when not detached
        // Turns off the progress indicator started in onViewCreated.
        application.showGlobalProgress(false);
        this.localGallery = gallery;
    }

    public void onEventMainThread(ResumeEvent event) {
        refresh();
    }

    @Override
    public int getRequestedOrientation() {
        // The sensor orientation lets the screen follow the device whichever way it is turned.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }
}
