/*
 * Listens on the application's bus for two kinds of upload request and sends both through one
 * multipart call to the Tellavio API. Gallery uploads send the event's file as it is, with
 * comment, contact and title. Receipts are re-encoded from an in-memory bitmap and linked to the
 * campaign progress id. Each upload blocks the calling thread until the server answers. Only a
 * success posts a result.
 */
package de.lorvenix.gba.services;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.bonuscampaign.UploadReceiptEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.UploadImageEvent;
import de.lorvenix.gba.event.UploadImageResult;
import de.lorvenix.portal.dto.component.BonusCampaign;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Uploads the pictures that the bus asks for (gallery images, campaign receipts) and posts the
 * server's content id as an UploadImageResult.
 */
public class UploadImageService {

    /**
     * Plain-text parts carry the form fields; JPEG is the type of the photo part in both paths.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    private final GbaApplication application;

    public UploadImageService(GbaApplication application) {
        this.application = application;
        // Without this registration neither handler receives events.
        application.getEventBus().register(this);
    }

    public void onEventAsync(UploadImageEvent event) {
        RequestBody photo = RequestBody.create(JPEG, event.getFile());
        // The file goes up unscaled, and the component reference is left empty for gallery images.
        String contentId = upload(MultipartBody.Part.createFormData("photo", event.getFile().getName(), photo),
                event.getComment(), event.getContact(), event.getTitle(), "");
        // A failed gallery upload posts nothing, so listeners get no result event.
        if (contentId != null)
            application.getEventBus().post(new UploadImageResult(contentId));
    }

    /**
     * On failure the campaign is reloaded, which closes the campaign's upload dialog.
     */
    public void onEventAsync(UploadReceiptEvent event) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 of 100; the receipt keeps the bitmap's pixel size, with no rescaling here.
        event.result.photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestBody photo = RequestBody.create(JPEG, jpeg.toByteArray());
        // The file name is always receipt.jpg, and only the campaign progress id identifies the
        // receipt.
        String contentId = upload(MultipartBody.Part.createFormData("photo", "receipt.jpg", photo),
                "", "", "", event.campaignProgressId);
        if (contentId != null)
            application.getEventBus().post(new UploadImageResult(contentId));
        else
            application.getEventBus().post(new LoadComponentEvent(BonusCampaign.class, event.campaignProgressId, true));
    }

    /**
     * The content id the server gives the picture, or null when the upload failed.
     */
    private String upload(MultipartBody.Part photo, String comment, String contact, String title, String componentRef) {
        try {
            // The nine text parts go in the API's positional order; four of them are sent empty
            // from both paths. execute() runs the call synchronously on the current thread.
            Response<ResponseBody> response = Tellavio.getTellavioAPI().uploadImage(photo, text(comment), text(contact),
                    text(title), text(""), text(""), text(componentRef), text(""), text("")).execute();
            // An error status or a missing body counts as failure, just like an exception, and
            // yields null.
            if (response.isSuccessful() && response.body() != null)
                return response.body().string();
        } catch (Exception e) {
            Log.e(UploadImageService.class.getSimpleName(), "upload failed", e);
        }
        return null;
    }

    private static RequestBody text(String value) {
        // Null becomes an empty part, so every form field is present in the request.
        return RequestBody.create(TEXT, value == null ? "" : value);
    }
}
