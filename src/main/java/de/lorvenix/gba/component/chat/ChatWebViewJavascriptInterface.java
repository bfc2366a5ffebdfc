/*
 * Bridge object whose @JavascriptInterface methods the chat page's script calls to reach the
 * hosting ChatActivity. Picker and contact requests are passed on to the owner activity.
 * Clipboard, sounds and vCard export are handled here directly. WebView calls these methods on its
 * own background thread, not on the main thread.
 */
package de.lorvenix.gba.component.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import de.lorvenix.R;
import de.lorvenix.gba.WebViewJavascriptInterface;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ChatWebViewJavascriptInterface {
    /**
     * The audioSource value that selects the bundled send sound instead of the system notification
     * tone.
     */
    static final String AUDIO_SEND_MESSAGE = "chatSendAudio";
    private ChatActivity owner;
    private AudioManager audio;
    private MediaPlayer mediaPlayer;

    ChatWebViewJavascriptInterface(ChatActivity activity) {
        this.owner = activity;
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // One player for the send sound is created up front and reused for every playback.
        mediaPlayer = MediaPlayer.create(activity, R.raw.mail_send);
    }

    @JavascriptInterface
    public void openImagePicker() {
        final ChatActivityBottomSheetDialog bottomSheetDialogFragment = new ChatActivityBottomSheetDialog();

        bottomSheetDialogFragment.show(owner.getSupportFragmentManager(), "actionSheet");
    }

    @JavascriptInterface
    public void playAudio(String audioSource) {
        // A muted notification stream means no sound at all, for either source.
        if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
            return;
        }
        if (AUDIO_SEND_MESSAGE.equals(audioSource)) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e(WebViewJavascriptInterface.class.getSimpleName(), "error playing audio");
            }
        } else {
            // Any other source value, including null, plays the device's default notification
            // tone.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(owner, notification);
            ringtone.play();
        }
    }

    @JavascriptInterface
    public void openAttachmentPicker() {
        owner.openFileChooser();
    }

    @JavascriptInterface
    public void copyToClipboard(String text) {
        final ClipboardManager clipboard = (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("chat", text);
        clipboard.setPrimaryClip(clip);
    }

    @JavascriptInterface
    public void getContact() throws Exception {
        owner.pickContactRequest();
    }

    @JavascriptInterface
    public void storeContact(String vcardV3Base64) throws Exception {
        // The decoded bytes are turned into text with the platform default charset.
        final String vcard = new String(Base64.decode(vcardV3Base64, Base64.DEFAULT));
        // The vCard is always written to images/import.vcf under the app's files directory, so
        // each call replaces the previous file.
        final File imageFolder = new File(owner.application.getFilesDir(), "images");
        final File newFile = new File(imageFolder, "import.vcf");
        FileUtils.writeStringToFile(newFile,vcard);
        // The authority is the package name plus ".fileprovider" and must match the app's declared
        // provider. The read grant lets the receiving viewer open the file.
        final Uri uriForFile = FileProvider.getUriForFile(this.owner, owner.application.getPackageName() + ".fileprovider", newFile);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriForFile, "text/vcard");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.owner.startActivity(intent);
    }
}
