/*
 * Lets the user edit their chat nickname and avatar, keeping both in the Paper "chat" book and
 * uploading them to the chat server. Tapping the avatar button checks camera and storage
 * permissions and opens an image picker. onActivityResult then passes the picked image to a
 * cropper and stores the cropped image's URI under "avatar". Tapping the send button runs
 * sendProfile, which saves the nickname, builds a multipart image part and calls updateProfile.
 * The screen shows a toast and closes on success, or shows the error and stays open on failure.
 * Toolbar colors come from the stored ProjectSpecification when it has them.
 */
package de.lorvenix.gba.component.chat;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.de.tellavio.api.chat.ChatServerAPI;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.component.chat.ChatAccount;

import io.paperdb.Paper;

import java.io.File;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatAccountEditActivity extends AppCompatActivity {
    ChatServerAPI chatServerAPI;
    GbaApplication appContext;
    EditText nickEdit;
    ImageView imageView;
    /**
     * Becomes true as soon as the picker is launched and is never reset here; sendProfile uses it
     * to choose between uploading the stored file and sending a placeholder.
     */
    boolean imageChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_account_layout);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appContext = ((GbaApplication)getApplicationContext());


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // try color overwriting
        ProjectSpecification projectSpecification = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);
        if (projectSpecification != null) {
            // A null color object or an unparsable color string throws and is caught below, so the
            // toolbar keeps its layout colors.
            try {
                toolbar.setBackgroundColor(Color.parseColor(projectSpecification.getAppColor().getAos_headerBgColor()));
                toolbar.setTitleTextColor(Color.parseColor(projectSpecification.getAppColor().getAos_headerTextColor()));
            }catch ( Throwable all){
                // keep default
            }
        }


        setTitle("Account Profil bearbeiten");

        FloatingActionButton floatingActionButton = findViewById(R.id.chat_avatar_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntents();
            }
        });
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(appContext.getAppColor()));

        imageView = findViewById(R.id.chat_avatar);
        // The stored value is the URI string written after cropping, so Glide loads the last
        // cropped image.
        if ( Paper.book("chat").exist("avatar")){
            String avatar = getLocalImagePath();
            Glide.with(this).load(Uri.parse(avatar)).into(imageView);
        }

        chatServerAPI = Tellavio.getChatServerAPI();

        nickEdit = findViewById(R.id.account_nickname);
        nickEdit.setText(getNickname());


        FloatingActionButton sendButton = findViewById(R.id.chat_profile_button);
        sendButton.setBackgroundTintList(ColorStateList.valueOf(appContext.getAppColor()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendProfile();
            }
        });

        // With "mode" true the send button is hidden, so sendProfile never runs and nickname edits
        // are not persisted, while a newly cropped avatar is still stored.
        if (getIntent().getBooleanExtra("mode", false)){
            sendButton.setVisibility(View.INVISIBLE);
        }

    }

    private String getLocalImagePath() {
        return Paper.book("chat").read("avatar");
    }

    private String getNickname() {
        // Returns "Unbekannt" when no nickname has been stored yet.
        return Paper.book("chat").read("nickname", "Unbekannt");

    }
    private void setNicknameFromEditor() {
         Paper.book("chat").write("nickname", nickEdit.getText().toString());
    }


    /**
     * Select image intents for Camera and Gallery
     */
    private void openImageIntents() {
        // Both permissions must be granted; otherwise they are requested, and
        // onCameraPermissionGranted calls back into this method once they are.
        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            // Set before leaving for the picker and cleared in onActivityResult.
            appContext.setActivityStarted(true);
            imageChanged = true;
            CropImage.startPickImageActivity(this);

        } else {
            String rationale = getString(R.string.resourceuploadfragment_camera_rationale);
            EasyPermissions.requestPermissions(this, rationale, MainActivity4.CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions invokes this once all permissions for this request code are granted;
     * openImageIntents then passes its check and opens the picker.
     */
    @AfterPermissionGranted(MainActivity4.CAMERA_PERMISSION)
    public void onCameraPermissionGranted() {
        openImageIntents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cleared before the null check, so a cancelled picker also resets the flag.
        appContext.setActivityStarted(false);

        if (data == null) {
            return;
        }

        // NEW IMAGE PICKED
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            // Picking and cropping take two round trips: this branch starts the cropper, and its
            // result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // The cropped output is sized to at most 900 by 900 pixels, and a padding ratio of 0
            // makes the initial crop window cover the whole image.
            CropImage.activity(imageUri)
                    .setRequestedSize(900, 900)
                    .setInitialCropWindowPaddingRatio(0)
                    .setActivityTitle("Profilbild anpassen")
                    .setAllowRotation(true)
                    .start(this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult croppedImageResult = CropImage.getActivityResult(data);
            // HANDLE CROPPED IMAGE
            if ( croppedImageResult != null){
                if ( croppedImageResult.getUri() != null ){
                    // Stored as a string; getLocalImagePath reads it back and sendProfile parses
                    // it into a file path.
                    Paper.book("chat").write("avatar", croppedImageResult.getUri().toString());
                    Glide.with(this).load(croppedImageResult.getUri()).into(imageView);
                }
            }


        }
    }


    private void dismiss(boolean showResult) {
        if ( showResult  ){
            appContext.showToast(this, "Ihr Profil wurde erfolgreich aktualisiert.", Gravity.BOTTOM);
        }
        finish();
    }

    private void fail(Throwable error) {
        Log.e(ChatAccountEditActivity.class.getSimpleName(), "Fehler", error);
        appContext.showToast(this, error.getMessage(), Gravity.BOTTOM);
    }

    /**
     * Chooses one of three image parts: a placeholder when the stored avatar was not changed here,
     * the stored file when it was, or the bundled default asset when none is stored.
     */
    private void sendProfile() {
        String key = "file";
        RequestBody requestFile = null;
        String fileName = null;
        if ( getLocalImagePath() != null){

            // Sends a one-space body named "unmodified" instead of uploading the unchanged image
            // again.
            if ( ! imageChanged ){
                requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), " ");
                fileName = "unmodified";

            }else{
                // Uses the URI's path as a file path, which works for the file URIs the cropper
                // returns.
                File imageFile = new File(Uri.parse(getLocalImagePath()).getPath());
                requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

                fileName = imageFile.getName();
            }

        }else{
            try {
                fileName = "default_avatar.png";
                // Reads the whole asset into memory and uploads it under the asset's own file
                // name.
                InputStream localImageStream = getAssets().open(fileName);
                byte[] data = IOUtils.toByteArray(localImageStream);

                requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), data);
            }catch (Exception ex){
                fail(ex);
                requestFile = null;
            }
        }


        // Saved before the call so that getNickname below returns the edited text; it stays saved
        // even if the upload fails.
        setNicknameFromEditor();

        // The image travels in the form field "file" with the file name chosen above.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData(key, fileName, requestFile);

        String adminUserName = ChatFragment.adminUserName;
        String adminPasswd = ChatFragment.adminUserPasswd;

        // The Basic auth header is built from the static credentials held on ChatFragment.
        String chatBasicAuthToken = Credentials.basic(
                adminUserName,
                adminPasswd);

        // The device UUID is passed for two separate parameters of updateProfile.
        String deviceId = appContext.getDeviceUUID();
        Call<ChatAccount> connect = chatServerAPI.updateProfile(
                chatBasicAuthToken, body, getNickname(), deviceId, deviceId);


        connect.enqueue(new Callback<ChatAccount>() {
            @Override
            public void onResponse(Call<ChatAccount> call, Response<ChatAccount> response) {
                // A non-2xx response shows an error toast and keeps the screen open so the user
                // can retry.
                if (!response.isSuccessful()) {
                    fail(new Exception("Ihr Profil wurde nicht aktualisiert."));
                    return;
                }
                dismiss(true);
            }

            @Override
            public void onFailure(Call<ChatAccount> call, Throwable t) {
                fail(t);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation closes the screen without sending, so unsaved nickname edits are lost,
        // while a cropped avatar is already stored.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
