/*
 * Screen that previews one cropped image and uploads it to the chat server, with an optional
 * comment. onCreate reads the chat id, the chat password and the cropped file's Uri from the
 * launching intent. It turns that Uri's path into a File and loads it into the preview. Tapping
 * the send button runs sendImage, which swaps the button for a progress view, sends one multipart
 * request asynchronously and swaps them back when the call ends. Only a successful HTTP status
 * closes the screen.
 */
package de.lorvenix.gba.component.chat;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.chat.ChatMessage;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatImageUploadActivity extends AppCompatActivity {
   public static String PARA_CHAT_ID = "CHAT_ID";
   public static String PARA_CHAT_PASSWD = "CHAT_PASSWD";
   public static String PARA_DISPLAYNAME = "FILE_NAME";
   public static String PARA_RESULT = "RESULT";

   FloatingActionButton sendButton;
   View uploadProgress;
   ImageView previewImage;
   TextView statusMessage;
   EditText comment;

   String chatId, chatPasswd;

   GbaApplication application;
   File croppedImage;
   Uri cropResult;
   String displayName;

   class CompressComplete {}


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.chat_image_upload_layout2);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      application = (GbaApplication) getApplicationContext();

      // A non-blank header colour from the app colour settings wins over the app's default colour.
      // It must be a string Color.parseColor accepts, such as #RRGGBB, or the call throws.
      if (StringUtils.isNotBlank(application.getAppColorDTO().getAos_headerBgColor())) {
         toolbar.setBackgroundColor(Color.parseColor(application.getAppColorDTO().getAos_headerBgColor()));
      } else {
         toolbar.setBackgroundColor(application.getAppColor());
      }

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setTitle("Bild hochladen");
      sendButton = (FloatingActionButton) findViewById(R.id.chat_send_video_button);
      sendButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            sendImage();
         }
      });
      uploadProgress = findViewById(R.id.uploadProgress);
      previewImage = (ImageView) findViewById(R.id.chat_video_thumbail);
      statusMessage = (TextView) findViewById(R.id.chat_video_status);
      comment = (EditText) findViewById(R.id.comment);

      chatId = getIntent().getStringExtra(PARA_CHAT_ID);
      chatPasswd = getIntent().getStringExtra(PARA_CHAT_PASSWD);

      // result is fully qualified file uri
      cropResult = getIntent().getParcelableExtra(PARA_RESULT);
      // If the PARA_RESULT extra is missing, cropResult is null and this line throws. Only the
      // Uri's path is used, so it has to name a file on disk.
      croppedImage  = new File(cropResult.getPath());

      // The name sent to the server is the cropped file's own name.
      displayName = croppedImage.getName();
      application.getImageLoader().load(previewImage,Uri.fromFile(croppedImage).toString(),false);
   }

   private void sendImage() {
      // Hiding the button while the call runs keeps a second tap from starting a parallel upload
      // of the same file.
      sendButton.setVisibility(View.GONE);
      uploadProgress.setVisibility(View.VISIBLE);

      // Chat id and password become a Basic Authorization value. For example, id "abc" and
      // password "pw" give "Basic " followed by the Base64 of "abc:pw".
      String userPassword = okhttp3.Credentials.basic(chatId,chatPasswd);
      String commentString = comment.getText().toString();

      // The whole file becomes the part body; OkHttp reads it when it writes the request, not at
      // this point.
      RequestBody imageFile = RequestBody.create(MediaType.parse("multipart/form-data"), croppedImage);
      // The part goes under the form field "file", with the file's own name as filename.
      MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", displayName, imageFile);

      // enqueue runs the call off the main thread. Retrofit on Android delivers both callbacks on
      // the main thread, so the views can be changed there.
      Tellavio.getChatServerAPI().uploadImage(userPassword, chatId,uploadFile, commentString,application.getDeviceUUID(),application.getAppId())
            .enqueue(new Callback<ChatMessage>() {

               @Override
               public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                    sendButton.setVisibility(View.VISIBLE);
                    uploadProgress.setVisibility(View.GONE);
                  // an error status is a failed upload, and the screen stays for another try
                  if (response.isSuccessful())
                     finish();
               }

               @Override
               public void onFailure(Call<ChatMessage> call, Throwable t) {
                  // A network or conversion failure brings the send button back so the user can
                  // try again.
                  sendButton.setVisibility(View.VISIBLE);
                  uploadProgress.setVisibility(View.GONE);
               }
            });
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The toolbar up arrow is handled like back, which only closes this screen.
      if (item.getItemId() == android.R.id.home) {
         onBackPressed();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onBackPressed() {
      finish();
   }

}
