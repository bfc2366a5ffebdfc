/*
 * Lets the user compose a push notification for one selected component, optionally limited to
 * chosen push channels and optionally carrying a cropped image. Once the view exists it asks the
 * event bus for component data and fetches push channels. The DeviceInfo reply arrives in
 * onEventMainThread, which fills the spinner and only then wires the send and image buttons.
 * Images come from the camera or a picker, pass through a crop activity and are copied to a cache
 * file. On send, that file, if present, is uploaded first and the returned id is attached before
 * the notification is posted, with notification, localImageFile and imageResourceId carrying state
 * between these asynchronous steps.
 */
package de.lorvenix.gba.component;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;

import de.tellavio.DialogHelperKt;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.PushChannel;
import de.lorvenix.portal.dto.PushNotification;
import de.lorvenix.portal.dto.component.ComponentReference;
import de.lorvenix.portal.dto.component.ComponentType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationFragment extends GbaFragment {

    /**
     * Request code for the chooser started in getImage; onActivityResult does not compare against
     * it and handles any non-crop OK result as a picked or captured image.
     */
    static final int GALLERY_RESULT = 7654;
    Spinner componentSelect;
    EditText messageText;
    FloatingActionButton pickImageButton;
    ImageView previewImage;
    Button btnChooseChannel;
    /**
     * Null until the channel request answers, and stays null if it fails; setUpChannelHandler
     * treats null like an empty list.
     */
    List<PushChannel> pushChannels = null;
    FloatingActionButton sendButton;
    /**
     * Indices confirmed in the last channel dialog, handed back to the dialog so the same items
     * start preselected.
     */
    List<Integer> lastSelected = new ArrayList<>();
    /**
     * Ids of the chosen channels, rebuilt on every confirm; when empty, prepareNotification leaves
     * the notification's channel ids unset.
     */
    final List<String> pushChannelIds = new ArrayList<>();



    /**
     * Holds refs in the same order as the spinner's titles, so a spinner position indexes straight
     * into this list.
     */
    List<String> componentRefs = new ArrayList<>();

    /**
     * Id returned by the image upload; sendNotification copies whatever value it holds onto each
     * notification.
     */
    String imageResourceId = null;

    /**
     * Cropped image copied into the cache; whether it exists at send time decides if an upload
     * runs first.
     */
    File localImageFile = null;
    /**
     * Kept in a field because the upload callback sends it after prepareNotification has returned.
     */
    PushNotification notification = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        componentSelect = (Spinner) view.findViewById(R.id.pushComponents_spinner);
        messageText = (EditText) getView().findViewById(R.id.pushMessage);
        btnChooseChannel = (Button) view.findViewById(R.id.btnPushCooseChannel);
        sendButton = (FloatingActionButton) view.findViewById(R.id.sendPushButton);
        pickImageButton = (FloatingActionButton) view.findViewById(R.id.push_pick_iamge_button);
        previewImage = (ImageView) view.findViewById(R.id.imagePreview);

        // 1. load all components to push
        application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class));

        // 2. push channels (if any named)
        Tellavio.getTellavioAPI().loadPushChannels().enqueue(new Callback<List<PushChannel>>() {
            @Override
            public void onResponse(Call<List<PushChannel>> call, Response<List<PushChannel>> response) {
                // An HTTP error reply yields a null body, which setUpChannelHandler handles by
                // hiding the channel button.
                pushChannels = response.body();
                setUpChannelHandler();
            }

            @Override
            public void onFailure(Call<List<PushChannel>> call, Throwable t) {
                // Without a channel list there is nothing to choose from, so the button is hidden.
                btnChooseChannel.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Only reachable from the button that setUpChannelHandler wires for a non-empty list, so
     * pushChannels is non-null here; names are added in list order so dialog indices map straight
     * back to channels.
     */
    private void openPushChannelSelector() {
        List<String> channelNames = new ArrayList<>();
        for(PushChannel ch : pushChannels) {
            channelNames.add(ch.getName());
        }
        DialogHelperKt.showMultiChoiceDialog(getActivity(), getString(R.string.push_channel_hint),
                null, null, channelNames, lastSelected, "übernehmen", (dialog, indices, items) -> {
                    // Both lists are rebuilt from scratch so deselected channels drop out; picking
                    // indices 0 and 2 of channels A, B, C leaves lastSelected as 0, 2 and
                    // pushChannelIds as the ids of A and C.
                    lastSelected.clear();
                    for (int index : indices) {
                        lastSelected.add(index);
                    }
                    pushChannelIds.clear();

                    for(int i: indices) {
                        pushChannelIds.add(pushChannels.get(i).getId());
                    }
                    dialog.dismiss();

                    return null;
                });
    }
    private void setUpChannelHandler() {


        // The listener is attached only when at least one channel exists.
        if (pushChannels == null || pushChannels.size() == 0) {
            btnChooseChannel.setVisibility(View.INVISIBLE);
        }
        else {
            btnChooseChannel.setVisibility(View.VISIBLE);
            btnChooseChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPushChannelSelector();
                }
            });
        }
    }
    /**
     * When no camera app resolves the capture intent, intents stays null and the chooser offers
     * only the content picker.
     */
    public void getImage() {
        //create chooser:
        Intent takePhotoIntentOff = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent[] intents = null;
        if (takePhotoIntentOff.resolveActivity(getActivity().getPackageManager()) != null) {
            intents = new Intent[]{takePhotoIntentOff};
        }

        Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickPhotoIntent.setType("image/*");
        Intent pickPhotoIntentEx = new Intent(Intent.ACTION_CHOOSER);
        pickPhotoIntentEx.putExtra(Intent.EXTRA_INTENT, pickPhotoIntent);
        pickPhotoIntentEx.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intents);

        String pickTitle = "Bildquelle auswählen";
        pickPhotoIntentEx.putExtra(Intent.EXTRA_TITLE, pickTitle);

        // The reply is handled in onActivityResult, which then starts the crop step.
        startActivityForResult(pickPhotoIntentEx, GALLERY_RESULT);

    }
    /**
     * Delivered by the event bus on the main thread; returns early when the fragment is detached
     * because its views cannot be used then.
     */
    public void onEventMainThread(final DeviceInfo info) {
        if (!isAdded()) return;

        List<String> compoNames = new ArrayList<>();
        // Replaced on each event so the refs line up with the new adapter.
        componentRefs = new ArrayList<>();

        for(ComponentReference ref: info.getComponents()) {
            // Workbook components are left out of both lists together, keeping titles and refs
            // aligned.
            if(ref.getType().equals(ComponentType.Workbook)) {
                continue;
            }

            compoNames.add(ref.getTitle());
            componentRefs.add(ref.getRef());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, compoNames);
        componentSelect.setAdapter(adapter);


        // Send and pick buttons are wired only here, so neither works before component data has
        // arrived.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareNotification();
            }
        });

        pickImageButton.setOnClickListener(v -> getImage());
    }

    private void prepareNotification() {

        // A fresh notification is created on each press, before the position check, so an empty
        // spinner still replaces the field.
        notification = new PushNotification();
        notification.setMessage(messageText.getText().toString());
        // Needs at least one component. An empty spinner reports position -1, and nothing is sent.
        if (componentSelect.getSelectedItemPosition() < 0)
            return;
        // Safe to index because componentRefs parallels the adapter built in onEventMainThread.
        String selectedCompoRef = componentRefs.get(componentSelect.getSelectedItemPosition());
        notification.setComponentId(selectedCompoRef);
        if(pushChannelIds.size()>0) {
            notification.setChannelIds(pushChannelIds);
        }



        // With a cached image, doUploadImageFile sends the notification from its callback once the
        // resource id is known; otherwise it is sent at once with the current imageResourceId.
        if(localImageFile!= null && localImageFile.exists()) {
            doUploadImageFile(localImageFile);
        }
        else {

            this.sendNotification(notification);
        }
    }

    private void sendNotification(PushNotification notification) {
        // Set here so both send paths attach the latest upload id.
        notification.setResourceImageId(imageResourceId);
        Call<PushNotification> call = Tellavio.getTellavioAPI().sendPushNotification(notification, application.getAppId());
        call.enqueue(new Callback<PushNotification>() {
            @Override
            public void onResponse(Call<PushNotification> call, Response<PushNotification> response) {
                // Retrofit calls onResponse for every HTTP reply, error codes included; those are
                // shown as failures.
                if (!response.isSuccessful()) {
                    // onFailure does not read the throwable, so passing null only triggers the
                    // error toast.
                    onFailure(call, null);
                    return;
                }
                if (!isAdded())
                    return;
                application.showToast(getActivity(), PushNotificationFragment.this.getString(R.string.push_sent_message), Gravity.BOTTOM);
                // The message is cleared only after a successful send, so after a failure the user
                // can retry with the text intact.
                messageText.setText("");
            }

            @Override
            public void onFailure(Call<PushNotification> call, Throwable t) {
                if (isAdded())
                    application.showToast(getActivity(), "Fehler beim Senden der Nachricht!", Gravity.BOTTOM);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        application.setActivityStarted(false);


        // Permissions are requested only when the result was not OK and a permission is missing.
        if(resultCode != Activity.RESULT_OK && !EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.resourceuploadfragment_camera_rationale),
                    MainActivity4.CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // This branch is checked before resultCode, so a cancelled crop also enters it; any
        // exception in the block is caught and ignored.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Glide.with(this).load(result.getUri()).into(previewImage);
                // Fixed name in the cache directory; the old copy is deleted first so each crop
                // overwrites it.
                localImageFile = new File(application.getCacheDir(), "image.jpg");
                FileUtils.deleteQuietly(localImageFile);
                // The crop output is copied into the cache file that prepareNotification later
                // checks and uploads.
                InputStream stream = application.getContentResolver().openInputStream(result.getUri());
                FileUtils.copyInputStreamToFile(stream, localImageFile);
            }
            catch (Throwable ty) {

            }
        }
        else if(resultCode == Activity.RESULT_OK) {

            // With several picked images only the first one is sent to the crop step.
            if(data.getClipData() != null) { // multiple images selected
                ClipData clipdata = data.getClipData();
                Uri[] uris = new Uri[clipdata.getItemCount()];
                if(clipdata.getItemCount() > 0) {
                    // The crop activity is started against this fragment, so its result returns
                    // here under CROP_IMAGE_ACTIVITY_REQUEST_CODE and takes the branch above.
                    CropImage.activity(clipdata.getItemAt(0).getUri()).setRequestedSize(500, 500).setActivityTitle("Bild anpassen").setAllowRotation(true).start(
                            getActivity(), this);
                }
            }
            // single image selected
            else if (data.getClipData() == null &&  data.getDataString() != null) {
                // A single picked image arrives as the intent's data URI.
                if (null != data.getDataString()) {
                    CropImage.activity(data.getData()).setRequestedSize(500, 500).setActivityTitle("Bild anpassen").setAllowRotation(true).start(
                            getActivity(), this);
                }
            }
            // camera
            else {
                //get normal bitmap
                Bitmap thumbnail = null;
                try {
                    // The capture intent carries no output URI, so the camera returns only a
                    // bitmap in the "data" extra.
                    thumbnail = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The bitmap is stored in the media store to get a URI the crop activity can
                    // open.
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), thumbnail, "Title", null);
                    Uri tempUri = Uri.parse(path);
                    CropImage.activity(tempUri).setRequestedSize(500, 500).setActivityTitle("Bild anpassen").setAllowRotation(true).start(
                            getActivity(), this);

                }
                catch (Throwable tx) {
                    Log.e("IMAGE", "error obtaining image data", tx);
                }
            }
        }
    }

    /**
     * The pick button stays disabled until the upload answers; the message text goes in as the
     * title, a fixed appointment title is sent, and the other form fields are empty.
     */
    private void doUploadImageFile(File cameraImage) {
        pickImageButton.setEnabled(false);
        // create upload part
        MultipartBody.Part imgPart = MultipartBody.Part.createFormData("file", cameraImage.getName(), RequestBody.create(MediaType.parse("image/jpg"), cameraImage));

        String messageTextStr = messageText.getText() != null ? messageText.getText().toString() : "";

        RequestBody title = RequestBody.create(MultipartBody.FORM, messageTextStr);
        RequestBody author = RequestBody.create(MultipartBody.FORM, "");
        RequestBody appointmentTitle = RequestBody.create(MultipartBody.FORM, "per Push Nachricht");
        RequestBody text = RequestBody.create(MultipartBody.FORM, "");
        RequestBody tags = RequestBody.create(MultipartBody.FORM, "");

        Call<ResponseBody> upload = Tellavio.getTellavioAPI().uploadImageForPush(imgPart, title, author, appointmentTitle, text, tags);
        upload.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    pickImageButton.setEnabled(true);

                    // The response body text is the resource id; an error reply has no body, so
                    // the exception path resets the id and nothing is sent.
                    imageResourceId = response.body().string();

                    // Sends the notification that prepareNotification stored in the field before
                    // starting the upload.
                    sendNotification(notification);

                } catch (Throwable e) {
                    imageResourceId = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure the error message is shown and the notification is not sent.
                application.showToast(getActivity(), t.getMessage(), Gravity.CENTER);
                pickImageButton.setEnabled(true);
            }
        });
    }



}
