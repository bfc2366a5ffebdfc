/*
 * The component is loaded from the portal first. Its labels fill the buttons and text fields, and
 * its maxImages sets how many empty slots the slider shows. A picture from the camera or library
 * arrives as a TakePhotoResult and fills the current slot. Sending uploads each filled slot as its
 * own multipart request carrying the same texts, location and recipient. A counter of pending
 * requests decides when to show the result, and success empties the form for the next round.
 */
package de.lorvenix.gba.component.imageupload;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.gba.utils.TakePhotoEvent;
import de.lorvenix.gba.utils.TakePhotoResult;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import pub.devrel.easypermissions.EasyPermissions;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Resource upload component: up to maxImages pictures from camera or library in a slider, the
 * texts the component asks for, and an upload of each picture; then the confirmation text.
 */
public class MultiImageUploaderFragment extends GbaFragment {

    /**
     * This is the media type of every text part of an upload.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");

    private ResourceUploadComponent component;
    /**
     * There is one item per slot; an item without a local file is an empty slot.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private ImagePagerAdapter adapter;
    private ViewPager2 pager;
    private EditText title;
    private EditText contact;
    private EditText comment;
    private Spinner recipient;
    private TextView confirm;
    /**
     * This counts the upload requests still open. Retrofit callbacks run on the main thread, so
     * the count is only changed there.
     */
    private int pendingUploads;
    /**
     * Any failed request of the current round sets this, and it is reset once the round is
     * reported.
     */
    private boolean failed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_image_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = view.findViewById(R.id.upload_pager);
        adapter = new ImagePagerAdapter(images);
        pager.setAdapter(adapter);
        title = view.findViewById(R.id.upload_title);
        contact = view.findViewById(R.id.upload_contact);
        comment = view.findViewById(R.id.upload_comment);
        recipient = view.findViewById(R.id.upload_recipient);
        confirm = view.findViewById(R.id.upload_confirm);
        view.findViewById(R.id.upload_camera).setOnClickListener(v -> takePhoto(TakePhotoEvent.Source.Camera));
        view.findViewById(R.id.upload_library).setOnClickListener(v -> takePhoto(TakePhotoEvent.Source.Gallery));
        view.findViewById(R.id.upload_send).setOnClickListener(v -> upload());
        application.showGlobalProgress(true);
        Tellavio.getTellavioAPI().loadResourceUploadComponent(componentRef).enqueue(new Callback<ResourceUploadComponent>() {
            @Override
            public void onResponse(Call<ResourceUploadComponent> call, Response<ResourceUploadComponent> response) {
                application.showGlobalProgress(false);
                // The view may be gone when the answer comes, and show needs it.
                if (response.body() != null && getView() != null)
                    show(response.body());
            }

            @Override
            public void onFailure(Call<ResourceUploadComponent> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });
    }

    private void show(ResourceUploadComponent result) {
        component = result;
        View view = getView();
        ((Button) view.findViewById(R.id.upload_camera)).setText(component.getChooseCameraLabel());
        ((Button) view.findViewById(R.id.upload_library)).setText(component.getChooseLibraryLabel());
        ((Button) view.findViewById(R.id.upload_send)).setText(component.getUploadLabel());
        // A field is shown only when StringUtils.isNotEmpty accepts its label, and that label also
        // becomes the hint.
        field(title, component.getTitleLabel());
        field(contact, component.getContactLabel());
        field(comment, component.getCommentLabel());
        // The contact field starts with the e-mail address from the profile.
        contact.setText(component.getProfileEMail());
        // The recipient chooser is shown only when the component lists recipients. Its selected
        // position is sent with each upload.
        if (!component.getRecipients().isEmpty()) {
            recipient.setVisibility(View.VISIBLE);
            recipient.setPrompt(component.getRecipientChooserText());
            recipient.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, component.getRecipients()));
        }
        resetImages();
    }

    private void field(EditText field, String label) {
        field.setHint(label);
        field.setVisibility(StringUtils.isNotEmpty(label) ? View.VISIBLE : View.GONE);
    }

    private void resetImages() {
        images.clear();
        // Without maxImages there is one slot; with maxImages set to 3 there are three empty
        // slots.
        int slots = component.getMaxImages() != null ? component.getMaxImages() : 1;
        for (int i = 0; i < slots; i++) {
            images.add(new ImageItem(null));
        }
        adapter.notifyDataSetChanged();
    }

    private void takePhoto(TakePhotoEvent.Source source) {
        // The buttons do nothing until the component has loaded, because its scaling settings are
        // needed.
        if (component == null)
            return;
        TakePhotoEvent event = new TakePhotoEvent(source, "upload");
        // Each scaling and compression setting overrides the event's default only when the
        // component sets it.
        if (component.getImageScaleWidth() != null)
            event.scale_width = component.getImageScaleWidth();
        if (component.getImageScaleHeight() != null)
            event.scale_height = component.getImageScaleHeight();
        if (component.getImageCompression() != null)
            event.image_compression = component.getImageCompression();
        postEvent(event);
    }

    /**
     * The picture goes into the slot shown in the slider.
     */
    public void onEventMainThread(TakePhotoResult result) {
        // A failed or empty result, or a slider without slots, changes nothing.
        if (result.exception != null || result.file == null || images.isEmpty())
            return;
        int slot = pager.getCurrentItem();
        images.set(slot, new ImageItem(result.file));
        adapter.notifyItemChanged(slot);
        // The slider moves on to the next slot so the next picture fills it. The last slot stays
        // put and is replaced by any later picture.
        if (slot + 1 < images.size())
            pager.setCurrentItem(slot + 1);
    }

    private void upload() {
        List<ImageItem> toUpload = new ArrayList<>();
        for (ImageItem image : images) {
            if (image.getLocalImageFile() != null)
                toUpload.add(image);
        }
        if (toUpload.isEmpty())
            return;
        // Latitude and longitude are sent as empty texts when there is no location.
        String lat = "";
        String lng = "";
        Location location = lastLocation();
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
        // This is the chosen recipient's list position, or an empty text when the chooser is
        // hidden.
        String recipientIndex = recipient.getVisibility() == View.VISIBLE ? String.valueOf(recipient.getSelectedItemPosition()) : "";
        application.showGlobalProgress(true);
        // The count is set before any request is queued, because each callback counts it down.
        pendingUploads = toUpload.size();
        for (ImageItem image : toUpload) {
            MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", image.getLocalImageFile().getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), image.getLocalImageFile()));
            // Every image gets its own request with the same texts, component reference and
            // component id.
            Tellavio.getTellavioAPI().uploadImage(photo, text(comment.getText().toString()), text(contact.getText().toString()),
                    text(title.getText().toString()), text(lat), text(lng), text(componentRef), text(component.getId()),
                    text(recipientIndex)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    uploaded(response.isSuccessful());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    uploaded(false);
                }
            });
        }
    }

    /**
     * Each finished request counts down, and only the last one reports. Example: with three
     * uploads where the second fails, the count goes 2, 1, 0 and failed stays true, so the error
     * text is shown and the form is kept.
     */
    private void uploaded(boolean success) {
        failed |= !success;
        // When the view is gone, the last request reports nothing.
        if (--pendingUploads > 0 || getView() == null)
            return;
        application.showGlobalProgress(false);
        confirm.setVisibility(View.VISIBLE);
        if (failed) {
            confirm.setText(R.string.default_error);
        } else {
            confirm.setText(component.getConfirmtext());
            title.setText("");
            comment.setText("");
            resetImages();
        }
        // The flag is cleared so the next round starts without the old failure.
        failed = false;
    }

    @SuppressWarnings("MissingPermission")
    private Location lastLocation() {
        // The location is sent only when the component asks for geo tracking and fine location
        // permission has been granted.
        if (!component.isGeoTracking() || !EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
            return null;
        // The last GPS fix is used without waiting for a new one, and it may be null.
        return ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private static RequestBody text(String value) {
        // A null value becomes an empty text part.
        return RequestBody.create(TEXT, value == null ? "" : value);
    }
}
