/*
 * Bridges page JavaScript to device features through one shared object, which getInstance rebinds
 * to the current activity and WebView each time a view is configured. The JavaScript methods start
 * the camera, the image picker with cropping, an attachment picker or a barcode scanner. The
 * process methods and the event bus handler take each outcome and call onImageResult or
 * onScanResult in the last bound WebView. lastImageId ties a picture result to the id the page
 * passed when asking.
 */
package de.lorvenix.gba;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImage;

import de.lorvenix.R;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.SpecialUrlHandler;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * JavaScript-Schnittstelle, die den Webseiten als "App" bereitgestellt wird
 */
public class WebViewJavascriptInterface {

    /**
     * Request codes passed to startActivityForResult, so each returned result can be matched to
     * the action that started it.
     */
    public static final int CAMERA_RESULT = 8111;
    public static final int FILE_CHOOSER_RESULT = 2333;
    public static final int FILE_ATTACHMENT_PICKER_RESULT = 2334;
    public static WebViewJavascriptInterface instance;
    private Activity activity;
    private GbaApplication application;
    private WebView caller;
    /**
     * Set by takePicture and openImagePicker and echoed back in onImageResult; a newer request
     * overwrites it.
     */
    private String lastImageId;
    private ValueCallback<Uri[]> filePathCallback;
    private File lastfile;
    /**
     * liefert die Instance des WebViewInterfaces man muss für jedes Fragment das Context übergeben
     */
    public static WebViewJavascriptInterface getInstance(GbaApplication application, Activity activity, WebView caller) {
        // Created once; later calls only rebind, so every WebView shares this object and its
        // pending state.
        if (instance == null) {
            instance = new WebViewJavascriptInterface();
        }
        instance.setContext(application, activity, caller);
        return instance;
    }

    public void setContext(GbaApplication application, Activity activity, WebView caller) {
        this.activity = activity;
        this.caller = caller;
        this.application = application;
        // The guard keeps repeated rebinding from registering the same object twice on the event
        // bus.
        if( !application.getEventBus().isRegistered(this) ) {
            application.getEventBus().register(this);
        }
    }

    /**
     * Startet die Kamera-Activity
     */
    @JavascriptInterface
    public void takePicture(String imgId) {
        lastImageId = imgId;

        // Without camera and storage permission only the request is made and no picture is taken,
        // so the page has to call again after granting.
        if (!EasyPermissions.hasPermissions(activity, android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale),
                    MainActivity4.CAMERA_PERMISSION, android.Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            lastfile = CameraHelper.createImageFile("webview");
            // The camera app writes the full picture to lastfile through this content URI, whose
            // authority is the package name plus .fileprovider.
            Uri fileUri = FileProvider.getUriForFile(
                    activity,
                    application.getPackageName() + ".fileprovider",
                   lastfile);
            Intent cameraIntent = CameraHelper.createCameraIntent("webview", fileUri);

            application.setActivityStarted(true);
            activity.startActivityForResult(cameraIntent, CAMERA_RESULT);
        }
    }


    @JavascriptInterface
    public void openImagePicker() {
       openImagePicker("chat");
    }


    @JavascriptInterface
    public void openImagePicker(String id) {
        lastImageId = id;

        if( !EasyPermissions.hasPermissions(activity, android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale),
                    MainActivity4.CAMERA_PERMISSION, android.Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }  else {
            // Start picker and get image source from result.
            application.setActivityStarted(true);

            CropImage.startPickImageActivity(activity);
        }
    }

    @JavascriptInterface
    public void openAttachmentPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type may be picked; the result comes back under FILE_ATTACHMENT_PICKER_RESULT.
        intent.setType("*/*");

        activity.startActivityForResult(intent, FILE_ATTACHMENT_PICKER_RESULT);
    }

    public void processAttachmentPickerResult(Intent result) {
        try {
            application.getContentResolver().openInputStream(result.getData());
        } catch (Throwable e) {
            Log.e("Fehler", String.valueOf(e.getMessage()));
        }
    }

    @JavascriptInterface
    public void openCodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("");
        integrator.setBeepEnabled(true);

        SpecialUrlHandler.lastQRActivator = null;
        integrator.initiateScan();
    }

    public void onEventMainThread(IntentResult result) {
        String format = result.getFormatName();
        // String.valueOf turns a null format or null contents into the text null. For example,
        // QR_CODE with contents a"b is sent as onScanResult("QR_CODE", "a\"b").
        String res = result.getContents();

        // Scan contents are quoted as JS string literals so they cannot break out of the call
        caller.evaluateJavascript("onScanResult(" + JSONObject.quote(String.valueOf(format)) + ", "
                + JSONObject.quote(String.valueOf(res)) + ")", null);
    }


    public void processCameraResult(Intent data) {

        try {
            CameraHelper.processCameraResult(lastfile, 900, 600, 90);
            // NO_WRAP keeps the Base64 text on one line, so it fits into a single quoted
            // JavaScript string.
            String media = Base64.encodeToString(FileUtils.readFileToByteArray(lastfile), Base64.NO_WRAP);


            // Any exception skips this call, so the page then gets no onImageResult at all.
            caller.evaluateJavascript("onImageResult(" + JSONObject.quote(String.valueOf(lastImageId)) + ", "
                    + JSONObject.quote(media) + ")", null);
        } catch (Exception e) {
        }


    }

    /**
     * The picture picked with openImagePicker, cropped, goes to the page.
     */
    public void processCropResult(CropImage.ActivityResult result) {
        try {
            String media = Base64.encodeToString(IOUtils.toByteArray(activity.getContentResolver().openInputStream(result.getUri())), Base64.NO_WRAP);
            // Uses the same onImageResult callback and id as the camera path, so the page handles
            // cropped and camera pictures alike; failures are only logged.
            caller.evaluateJavascript("onImageResult(" + JSONObject.quote(String.valueOf(lastImageId)) + ", "
                    + JSONObject.quote(media) + ")", null);
        } catch (Exception e) {
            Log.e(WebViewJavascriptInterface.class.getSimpleName(), "cropped picture", e);
        }
    }

    public void showFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Kept until the chooser's result comes back through processFileChooserResult.
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        activity.startActivityForResult(intent, FILE_CHOOSER_RESULT);
    }

    public void processFileChooserResult(Intent data) {
            // Hands exactly one picked URI back to the waiting WebView file input; showFileChooser
            // must have run first to set the callback.
            filePathCallback.onReceiveValue(new Uri[]{data.getData()});
    }

    @JavascriptInterface
    public void checkPasteboard() {
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
        }
    }
}
