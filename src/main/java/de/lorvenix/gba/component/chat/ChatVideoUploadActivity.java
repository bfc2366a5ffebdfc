/*
 * Screen that prepares one picked video and uploads it to the chat server, with a thumbnail, its
 * length in seconds and an optional comment. onCreate registers the activity on the application
 * event bus and then posts a StartCompressionRequest. The handler for that request copies the
 * content Uri into the cache directory and calls createThumbAndSendComplete, which measures the
 * duration, writes a PNG thumbnail and posts CompressComplete. That event becomes a visible
 * preview and send button. compressedVideo, thumb and duration are written by that background work
 * and read by sendCompressedVideo, so sending depends on CompressComplete having arrived.
 */
package de.lorvenix.gba.component.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TransformationListener;
import com.linkedin.android.litr.analytics.TrackTransformationInfo;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.chat.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatVideoUploadActivity extends AppCompatActivity implements TransformationListener {
   public static String PARA_CHAT_ID = "CHAT_ID";
   public static String PARA_CHAT_PASSWD = "CHAT_PASSWD";
   public static String PARA_DISPLAYNAME = "FILE_NAME";
   public static String PARA_FILE_URI = "FILE_URI";
   public static String PARA_FILE_PATH = "FILE_PATH";

   FloatingActionButton sendButton;
   View progressIndicator;
   View uploadProgress;
   ImageView previewImage;
   TextView statusMessage;
   EditText comment;

   String chatId, chatPasswd;
   String displayName;

   GbaApplication application;
   File compressedVideo;
   float duration;
   MediaTransformer mediaTransformer;
   Uri uri;
   String localFile;
   File thumb;

   /**
    * Event payload that carries the source Uri, the lower-cased file name and the path from the
    * intent to the background handler.
    */
   class StartCompressionRequest {
      Uri uri;
      String filename;
      String path;
   }

   class CompressComplete {}


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.chat_video_upload_layout);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      application = (GbaApplication) getApplicationContext();

      // Registration must come before the post at the end of onCreate, or the activity would not
      // receive its own StartCompressionRequest. The check avoids registering twice.
      if (!application.getEventBus().isRegistered(this)) application.getEventBus().register(this);

      if (StringUtils.isNotBlank(application.getAppColorDTO().getAos_headerBgColor())) {
         toolbar.setBackgroundColor(Color.parseColor(application.getAppColorDTO().getAos_headerBgColor()));
      } else {
         toolbar.setBackgroundColor(application.getAppColor());
      }

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setTitle("Video hochladen");
      sendButton = (FloatingActionButton) findViewById(R.id.chat_send_video_button);
      sendButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            sendCompressedVideo();
         }
      });
      previewImage = (ImageView) findViewById(R.id.chat_video_thumbail);
      progressIndicator = findViewById(R.id.splashProgress);
      uploadProgress = findViewById(R.id.uploadProgress);
      statusMessage = (TextView) findViewById(R.id.chat_video_status);
      comment = (EditText) findViewById(R.id.comment);

      chatId = getIntent().getStringExtra(PARA_CHAT_ID);
      chatPasswd = getIntent().getStringExtra(PARA_CHAT_PASSWD);
      // PARA_DISPLAYNAME is required: a missing extra leaves displayName null, and the toLowerCase
      // call below then throws.
      displayName = getIntent().getStringExtra(PARA_DISPLAYNAME);
      localFile = getIntent().getStringExtra(PARA_FILE_PATH);
      // Without PARA_FILE_URI the request carries a null uri. Opening it then fails in the
      // background handler, and the screen stays on its progress view.
      if (getIntent().hasExtra(PARA_FILE_URI)) {
         uri = Uri.parse(getIntent().getStringExtra(PARA_FILE_URI));
      }

      StartCompressionRequest request = new StartCompressionRequest();
      request.filename = this.displayName.toLowerCase();
      request.path = localFile;
      request.uri = uri;
      // The post returns at once; the copy and thumbnail work run later in the bus handler.
      application.getEventBus().post(request);
   }

   private void sendCompressedVideo() {
      // This uses the same Basic credential form as the image upload: the chat id is the user and
      // the chat password is the password.
      String userPassword = okhttp3.Credentials.basic(chatId,chatPasswd);
      sendButton.setVisibility(View.GONE);
      uploadProgress.setVisibility(View.VISIBLE);

      String commentString = comment.getText().toString();

      // compressedVideo is the cached copy set by the background handler. It is null until that
      // handler has finished.
      RequestBody videoFile = RequestBody.create(MediaType.parse("video/mp4"), compressedVideo);
      // The lower-cased display name becomes the upload filename; for example, "Clip.MP4" is sent
      // as "clip.mp4".
      MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file",displayName.toLowerCase(),videoFile);

      // Without a thumbnail the video goes alone.
      MultipartBody.Part thumbFilePart = null;
      if (thumb != null) {
         RequestBody thumbFile = RequestBody.create(MediaType.parse("image/png"), thumb);
         thumbFilePart = MultipartBody.Part.createFormData("image",thumb.getName(),thumbFile);
      }



      // duration is sent in seconds, as computed in createThumbAndSendComplete. A failed
      // measurement sends 0.
      Tellavio.getChatServerAPI().uploadVideo(userPassword, chatId,uploadFile, thumbFilePart, commentString,
            duration,application.getDeviceUUID(),application.getAppId())
            .enqueue(new Callback<ChatMessage>() {

               @Override
               public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                  // an error status is a failed upload
                  if (!response.isSuccessful()) {
                     // An error status goes through onFailure with no Throwable. Both paths then
                     // restore the button the same way, and the screen stays open.
                     onFailure(call, null);
                     return;
                  }
                  finish();
               }

               @Override
               public void onFailure(Call<ChatMessage> call, Throwable t) {
                  // the send button comes back, so the upload can be tried again
                  uploadProgress.setVisibility(View.GONE);
                  sendButton.setVisibility(View.VISIBLE);
               }
            });
   }

   /**
    * Returns the media length in milliseconds as reported by MediaPlayer, or 0 when the source
    * cannot be set or prepared. A player that was created is reset and released on both paths.
    */
   static long getDuration(Context context, String url) {
      MediaPlayer mp = null;
      int duration = 0;
      try {
         mp = new MediaPlayer();
         mp.setDataSource(context, Uri.parse(url));
         mp.prepare();
         duration = mp.getDuration();
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      } finally {
         if (mp != null) {
            mp.reset();
            mp.release();
         }
      }
      return duration;
   }

   /**
    * Handles StartCompressionRequest under the background-thread delivery name, because it does
    * blocking file I/O that must not run on the main thread.
    */
   public void onEventBackgroundThread(StartCompressionRequest e) {
      try {
         // The copy is named "raw_" plus the lower-cased name inside the app cache directory, for
         // example "raw_clip.mp4". An earlier copy with the same name is overwritten.
         File rawCopy = new File(application.getCacheDir(), "raw_" + e.filename.toLowerCase());
         InputStream is = getContentResolver().openInputStream(e.uri);
         FileOutputStream outputStream = new FileOutputStream(rawCopy);
         // copyLarge streams all of the input. The raw copy itself becomes the upload file, with
         // no transcoding in this path.
         IOUtils.copyLarge(is, outputStream);
         this.compressedVideo = rawCopy;
         createThumbAndSendComplete();
      } catch (Throwable t) {
         // Any failure is only logged. CompressComplete is not posted, so the completion handler
         // never runs and the preview stays empty.
         Log.e(ChatVideoUploadActivity.class.getSimpleName(), "Problem with video upload", t);


      }
   }

   @Override
   public void onStarted(String id) {
      // Noop
   }

   @Override
   public void onProgress(String id, float progress) {
      Log.d("Progress", "" + progress);
   }

   /**
    * When a MediaTransformer run completes, the transformer is released and the same thumbnail and
    * completion step runs as after the raw copy.
    */
   @Override
   public void onCompleted(String id, List<TrackTransformationInfo> trackTransformationInfos) {
      // Transformation completed
      mediaTransformer.release();
      createThumbAndSendComplete();
   }

   private void createThumbAndSendComplete() {
      // The duration is measured in milliseconds here and converted to seconds below.
      long d = getDuration(ChatVideoUploadActivity.this, compressedVideo.getAbsolutePath());
      // MINI_KIND asks for a small frame thumbnail. If this returns null, compress throws inside
      // the try and thumb is not set, so the upload goes without an image part.
      Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(compressedVideo.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
      // The file name is the current time in milliseconds, so each run writes a new PNG into the
      // cache directory.
      File f = new File(application.getCacheDir(), System.currentTimeMillis() + ".png");
      try {
         FileOutputStream fileOutputStream = new FileOutputStream(f);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
         thumb = f;
      } catch (Throwable t) {
         // dont care
      }

      CompressComplete complete = new CompressComplete();
      // Converts milliseconds to seconds as a float; for example, 12500 ms becomes 12.5. It is set
      // before the post, so the send path finds it once CompressComplete arrives.
      this.duration = d / 1000.0f;
      application.getEventBus().post(complete);
   }

   @Override
   public void onError(String id, Throwable cause, List<TrackTransformationInfo> trackTransformationInfos) {
   }

   @Override
   public void onCancelled(String id, List<TrackTransformationInfo> trackTransformationInfos) {
   }

   /**
    * After this event, sendCompressedVideo can find compressedVideo and duration set. The preview
    * stays empty when no thumbnail was written.
    */
   public void onEventMainThread(CompressComplete e) {
      progressIndicator.setVisibility(View.GONE);
      statusMessage.setVisibility(View.GONE);
      sendButton.setVisibility(View.VISIBLE);
      if (thumb != null)
         application.getImageLoader().load(previewImage,Uri.fromFile(thumb).toString(),false);
   }


   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         onBackPressed();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onDestroy() {
      // Pairs with the register call in onCreate, so the bus keeps no reference to a destroyed
      // activity.
      application.getEventBus().unregister(this);
      super.onDestroy();
   }

   @Override
   public void onBackPressed() {
      finish();
   }

}
