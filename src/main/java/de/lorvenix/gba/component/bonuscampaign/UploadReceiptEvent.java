/*
 * Carries a captured photo and the id it is uploaded under across the event bus.
 */
package de.lorvenix.gba.component.bonuscampaign;

import de.lorvenix.gba.utils.TakePhotoResult;

public class UploadReceiptEvent {
    public TakePhotoResult result;
    public String campaignProgressId;

    public UploadReceiptEvent(TakePhotoResult result, String campaignProgressId) {
        this.result = result;
        this.campaignProgressId = campaignProgressId;
    }
}
